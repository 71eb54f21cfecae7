package com.pelvatro.keyboard.data;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for FirebaseAnalytics with no dependencies beyond the module itself.
 */
public final class NetworkModule_ProvideFirebaseAnalyticsFactory implements Factory<FirebaseAnalytics> {
  private final NetworkModule module;

  public NetworkModule_ProvideFirebaseAnalyticsFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public FirebaseAnalytics get() {
    return provideFirebaseAnalytics(module);
  }

  public static NetworkModule_ProvideFirebaseAnalyticsFactory create(NetworkModule module) {
    return new NetworkModule_ProvideFirebaseAnalyticsFactory(module);
  }

  public static FirebaseAnalytics provideFirebaseAnalytics(NetworkModule instance) {
    // The module method runs on every call, and a null result throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseAnalytics());
  }
}
