package com.pelvatro.keyboard.data;

import com.pelvatro.keyboard.data.api.SuggestionsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger factory that turns the module's provideSuggestionsApi method into a Provider.
 */
public final class NetworkModule_ProvideSuggestionsApiFactory implements Factory<SuggestionsApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSuggestionsApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SuggestionsApi get() {
    // Retrofit is resolved on every get(), so the module is asked for a new SuggestionsApi each
    // time.
    return provideSuggestionsApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideSuggestionsApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSuggestionsApiFactory(module, retrofitProvider);
  }

  public static SuggestionsApi provideSuggestionsApi(NetworkModule instance, Retrofit retrofit) {
    // If provideSuggestionsApi returns null, this throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSuggestionsApi(retrofit));
  }
}
