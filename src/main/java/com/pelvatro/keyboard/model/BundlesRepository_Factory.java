/*
 * Builds BundlesRepository instances for Dagger from three injected providers: a BundlesApi, a
 * LanguageCodeProvider and UserPreferences. create wraps the providers in a factory. get resolves
 * them and passes the results to newInstance, which calls the constructor.
 */
package com.pelvatro.keyboard.model;

import com.pelvatro.keyboard.data.UserPreferences;
import com.pelvatro.keyboard.data.api.BundlesApi;
import com.pelvatro.keyboard.util.LanguageCodeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BundlesRepository_Factory implements Factory<BundlesRepository> {
  private final Provider<BundlesApi> bundlesApiProvider;

  private final Provider<LanguageCodeProvider> languageProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public BundlesRepository_Factory(Provider<BundlesApi> bundlesApiProvider,
      Provider<LanguageCodeProvider> languageProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.bundlesApiProvider = bundlesApiProvider;
    this.languageProvider = languageProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public BundlesRepository get() {
    // Each call asks every provider again, in constructor argument order, and returns a new
    // BundlesRepository. Whether the dependencies are shared between calls depends on how the
    // providers are scoped.
    return newInstance(bundlesApiProvider.get(), languageProvider.get(), userPreferencesProvider.get());
  }

  public static BundlesRepository_Factory create(Provider<BundlesApi> bundlesApiProvider,
      Provider<LanguageCodeProvider> languageProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new BundlesRepository_Factory(bundlesApiProvider, languageProvider, userPreferencesProvider);
  }

  /**
   * Constructs directly from ready dependencies without going through providers, in the same
   * argument order as the constructor.
   */
  public static BundlesRepository newInstance(BundlesApi bundlesApi,
      LanguageCodeProvider languageProvider, UserPreferences userPreferences) {
    return new BundlesRepository(bundlesApi, languageProvider, userPreferences);
  }
}
