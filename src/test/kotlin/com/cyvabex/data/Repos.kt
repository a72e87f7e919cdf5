/*
 * Builds the data layer by hand for repository tests. Fields initialise in declaration order, so
 * Firebase is set up before the Firebase providers run, and each repository gets parts built above
 * it. ContentRepository and AuthRepository share one database, session, Firestore, config and
 * cache, so a write through one is seen through the other.
 */
package com.cyvabex.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyvabex.data.cache.InMemoryCache
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.DeviceIdProvider
import com.cyvabex.data.session.SessionManager
import com.cyvabex.di.DatabaseModule
import com.cyvabex.di.FirebaseModule
import com.cyvabex.di.NetworkModule
import com.cyvabex.di.SecurityModule
import com.cyvabex.di.StorageModule
import com.google.firebase.FirebaseApp

/** The data layer built from its constructors and the app's modules, on a fresh in-memory Firebase. */
class Repos {
    val app: Application = ApplicationProvider.getApplicationContext()
    val firebase = FirebaseApp.initializeApp(app)
    val db = DatabaseModule.provideAppDatabase(app)
    /**
     * One SharedPreferences instance backs the session, parental control and category preferences.
     */
    val prefs = StorageModule.provideSharedPreferences(app)
    val session = SessionManager(prefs)
    val remoteConfig = FirebaseModule.provideFirebaseRemoteConfig()
    val config = ConfigRepository(remoteConfig)
    val firestore = FirebaseModule.provideFirebaseFirestore()
    val api = NetworkModule.provideApiService()
    val cache = InMemoryCache()
    val parental = SecurityModule.provideParentalControlManager(prefs)
    val catPrefs = CategoryPreferencesRepository(prefs)
    /**
     * Built on the same database instance as the DAOs passed alongside it.
     */
    val content = ContentRepository(
        DeviceIdProvider(app), db, api, session, DatabaseModule.provideLiveStreamDao(db), DatabaseModule.provideVodItemDao(db),
        DatabaseModule.provideCategoryDao(db), DatabaseModule.provideSeriesItemDao(db), firestore, catPrefs, parental, config, cache
    )
    val auth = AuthRepository(app, FirebaseModule.provideFirebaseAuth(), firestore, api, session, config, db, cache)
}
