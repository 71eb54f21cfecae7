package com.pelvatro.keyboard.data;

import com.pelvatro.keyboard.data.api.TagsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger factory that turns the module's provideTagsApi method into a Provider.
 */
public final class NetworkModule_ProvideTagsApiFactory implements Factory<TagsApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideTagsApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TagsApi get() {
    // Each get() resolves Retrofit again and delegates to the module.
    return provideTagsApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideTagsApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTagsApiFactory(module, retrofitProvider);
  }

  public static TagsApi provideTagsApi(NetworkModule instance, Retrofit retrofit) {
    // A null TagsApi from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideTagsApi(retrofit));
  }
}
