package com.pelvatro.keyboard.data;

import com.pelvatro.keyboard.data.api.DatingBundlesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger factory that turns the module's provideDatingBundlesApi method into a Provider.
 */
public final class NetworkModule_ProvideDatingBundlesApiFactory implements Factory<DatingBundlesApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideDatingBundlesApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DatingBundlesApi get() {
    // Each get() resolves Retrofit again and asks the module for a new DatingBundlesApi.
    return provideDatingBundlesApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideDatingBundlesApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideDatingBundlesApiFactory(module, retrofitProvider);
  }

  public static DatingBundlesApi provideDatingBundlesApi(NetworkModule instance, Retrofit retrofit) {
    // A null return from provideDatingBundlesApi is turned into a NullPointerException at this
    // point.
    return Preconditions.checkNotNullFromProvides(instance.provideDatingBundlesApi(retrofit));
  }
}
