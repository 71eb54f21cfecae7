package com.pelvatro.keyboard.data;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for FirebaseRemoteConfig with no dependencies beyond the module.
 */
public final class NetworkModule_ProvideFirebaseRemoteConfigFactory implements Factory<FirebaseRemoteConfig> {
  private final NetworkModule module;

  public NetworkModule_ProvideFirebaseRemoteConfigFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public FirebaseRemoteConfig get() {
    return provideFirebaseRemoteConfig(module);
  }

  public static NetworkModule_ProvideFirebaseRemoteConfigFactory create(NetworkModule module) {
    return new NetworkModule_ProvideFirebaseRemoteConfigFactory(module);
  }

  public static FirebaseRemoteConfig provideFirebaseRemoteConfig(NetworkModule instance) {
    // The module method runs on every get(), and a null result fails with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseRemoteConfig());
  }
}
