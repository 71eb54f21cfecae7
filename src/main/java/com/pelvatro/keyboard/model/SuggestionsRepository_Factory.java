/*
 * Builds SuggestionsRepository instances for Dagger from four injected providers: a
 * SuggestionsApi, UserPreferences, a LanguageCodeProvider and a RemoteConfig. create stores the
 * providers in a factory. get resolves all four and passes them to newInstance, which calls the
 * constructor. Here UserPreferences comes second in the argument order, unlike the bundle
 * repository factories, so arguments must be passed in exactly this sequence.
 */
package com.pelvatro.keyboard.model;

import com.pelvatro.keyboard.data.UserPreferences;
import com.pelvatro.keyboard.data.api.SuggestionsApi;
import com.pelvatro.keyboard.util.LanguageCodeProvider;
import com.pelvatro.remoteconfig.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SuggestionsRepository_Factory implements Factory<SuggestionsRepository> {
  private final Provider<SuggestionsApi> suggestionsApiProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<LanguageCodeProvider> languageProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  public SuggestionsRepository_Factory(Provider<SuggestionsApi> suggestionsApiProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<LanguageCodeProvider> languageProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    this.suggestionsApiProvider = suggestionsApiProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.languageProvider = languageProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public SuggestionsRepository get() {
    // Every call resolves all four providers again, in this order, and returns a new
    // SuggestionsRepository. Whether the dependencies themselves are shared depends on the
    // providers' scopes.
    return newInstance(suggestionsApiProvider.get(), userPreferencesProvider.get(), languageProvider.get(), remoteConfigProvider.get());
  }

  /**
   * Static entry point that only wraps the providers. Nothing is resolved until get is called.
   */
  public static SuggestionsRepository_Factory create(
      Provider<SuggestionsApi> suggestionsApiProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<LanguageCodeProvider> languageProvider,
      Provider<RemoteConfig> remoteConfigProvider) {
    return new SuggestionsRepository_Factory(suggestionsApiProvider, userPreferencesProvider, languageProvider, remoteConfigProvider);
  }

  /**
   * Constructs directly from already resolved dependencies. The parameter order must match the
   * SuggestionsRepository constructor, as get relies on it.
   */
  public static SuggestionsRepository newInstance(SuggestionsApi suggestionsApi,
      UserPreferences userPreferences, LanguageCodeProvider languageProvider,
      RemoteConfig remoteConfig) {
    return new SuggestionsRepository(suggestionsApi, userPreferences, languageProvider, remoteConfig);
  }
}
