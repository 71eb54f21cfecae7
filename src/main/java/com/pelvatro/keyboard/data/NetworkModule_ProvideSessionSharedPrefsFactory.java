package com.pelvatro.keyboard.data;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the SharedPreferences that the module's provideSessionSharedPrefs returns.
 */
public final class NetworkModule_ProvideSessionSharedPrefsFactory implements Factory<SharedPreferences> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideSessionSharedPrefsFactory(NetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context is fetched from its provider on each call before it is passed to the module.
    return provideSessionSharedPrefs(module, contextProvider.get());
  }

  public static NetworkModule_ProvideSessionSharedPrefsFactory create(NetworkModule module,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvideSessionSharedPrefsFactory(module, contextProvider);
  }

  public static SharedPreferences provideSessionSharedPrefs(NetworkModule instance,
      Context context) {
    // A null SharedPreferences from the module throws a NullPointerException rather than reaching
    // injection sites.
    return Preconditions.checkNotNullFromProvides(instance.provideSessionSharedPrefs(context));
  }
}
