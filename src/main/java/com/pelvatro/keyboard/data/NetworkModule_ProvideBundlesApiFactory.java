package com.pelvatro.keyboard.data;

import com.pelvatro.keyboard.data.api.BundlesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger factory that turns the module's provideBundlesApi method into a Provider.
 */
public final class NetworkModule_ProvideBundlesApiFactory implements Factory<BundlesApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideBundlesApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BundlesApi get() {
    // Retrofit is pulled from its provider on every get(), so each call asks the module for a new
    // BundlesApi.
    return provideBundlesApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideBundlesApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBundlesApiFactory(module, retrofitProvider);
  }

  public static BundlesApi provideBundlesApi(NetworkModule instance, Retrofit retrofit) {
    // A null return from the module fails here with a NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideBundlesApi(retrofit));
  }
}
