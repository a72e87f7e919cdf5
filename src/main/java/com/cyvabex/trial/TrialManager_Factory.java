/*
 * Builds a TrialManager for Dagger from an Android Context and a FirebaseFirestore instance. Both
 * are held as providers and resolved only inside get(). newInstance then passes them to the
 * TrialManager constructor.
 */
package com.cyvabex.trial;

import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrialManager_Factory implements Factory<TrialManager> {
  private final Provider<Context> contextProvider;

  private final Provider<FirebaseFirestore> firestoreProvider;

  public TrialManager_Factory(Provider<Context> contextProvider,
      Provider<FirebaseFirestore> firestoreProvider) {
    this.contextProvider = contextProvider;
    this.firestoreProvider = firestoreProvider;
  }

  @Override
  public TrialManager get() {
    // The Context provider is called before the Firestore provider. Each get() constructs a new
    // TrialManager.
    return newInstance(contextProvider.get(), firestoreProvider.get());
  }

  public static TrialManager_Factory create(Provider<Context> contextProvider,
      Provider<FirebaseFirestore> firestoreProvider) {
    return new TrialManager_Factory(contextProvider, firestoreProvider);
  }

  /**
   * The argument order matches the TrialManager constructor, and no null checks are made here.
   */
  public static TrialManager newInstance(Context context, FirebaseFirestore firestore) {
    return new TrialManager(context, firestore);
  }
}
