/*
 * Runs the whole app from its launcher activity through AppDriver and checks what reaches the
 * screen. Each test gets its own test panel. start() writes Remote Config, the panel address plus
 * the given values, before launching, because the app reads those values at its next fetch.
 */
package com.cyvabex

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app from its launcher activity, over the panel and Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val panel = TestEnv.panel()
    private val app = AppDriver(compose)

    @After fun stop() = panel.stop()

    private fun start(vararg rc: Pair<String, Any>): AppDriver {
        TestEnv.remoteConfig(panel, *rc)
        app.launch()
        return app
    }

    @Test fun firstStartWithTrialsOnReachesHomeWithTheDemoAccount() {
        // There is no login step, so the trial label appearing is enough to show that Home was
        // reached.
        start("trial_status" to 1, "demo_user" to "demo", "demo_pass" to "demo").waitFor("Prueba: 03h")
    }

    @Test fun loginRefusesEmptyAndWrongCredentialsThenReachesHomeAndTheCatalogue() {
        start().waitFor("Iniciar sesión")
        // Tapping with both fields empty must give the same error as wrong credentials.
        app.tap("Iniciar sesión")
        app.waitFor("Usuario, contraseña o URL del servidor incorrectos.")
        app.type("Usuario", "demo")
        app.type("Contraseña", "mala")
        app.tap("Iniciar sesión")
        app.waitFor("Usuario, contraseña o URL del servidor incorrectos.")
        // Replaces only the password; the username typed earlier stays.
        app.type("Contraseña", "demo")
        app.tap("Iniciar sesión")
        // The longer wait covers loading the catalogue after a successful login.
        app.waitFor("Usuario: demo").waitFor("Noticias", 60_000)
    }

    @Test fun expiredTrialSessionGoesBackToLogin() {
        FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
        // 5 × 3,600,000 ms is five hours, so this trial has run out. It is stored under the run's
        // device id before launch.
        val started = Timestamp(Date(System.currentTimeMillis() - 5 * 3_600_000L))
        FirebaseFirestore.getInstance().collection("users_by_device").document(app.deviceId)
            .set(mapOf("deviceId" to app.deviceId, "isAnonymous" to true, "trialStartedAt" to started))
        start("trial_status" to 1, "demo_user" to "demo", "demo_pass" to "demo").waitFor("Iniciar sesión")
    }

    @Test fun noNetworkShowsTheNoConnectionScreen() {
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        // With no active network info, the app starts offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        start().waitFor("Sin conexión a Internet")
    }
}
