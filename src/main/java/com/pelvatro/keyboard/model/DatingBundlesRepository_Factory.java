/*
 * Builds DatingBundlesRepository instances for Dagger from a DatingBundlesApi, a
 * LanguageCodeProvider and UserPreferences, each supplied through a javax.inject Provider. create
 * stores the three providers in a factory. get resolves them on demand and hands them to
 * newInstance, which calls the constructor.
 */
package com.pelvatro.keyboard.model;

import com.pelvatro.keyboard.data.UserPreferences;
import com.pelvatro.keyboard.data.api.DatingBundlesApi;
import com.pelvatro.keyboard.util.LanguageCodeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatingBundlesRepository_Factory implements Factory<DatingBundlesRepository> {
  /**
   * Holds the dating variant of the API, although the field name matches the one used in the
   * BundlesRepository factory.
   */
  private final Provider<DatingBundlesApi> bundlesApiProvider;

  private final Provider<LanguageCodeProvider> languageProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public DatingBundlesRepository_Factory(Provider<DatingBundlesApi> bundlesApiProvider,
      Provider<LanguageCodeProvider> languageProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.bundlesApiProvider = bundlesApiProvider;
    this.languageProvider = languageProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public DatingBundlesRepository get() {
    // Every call resolves all three providers again, in constructor order, and builds a new
    // DatingBundlesRepository. Sharing of the dependencies between calls depends on the providers'
    // scopes.
    return newInstance(bundlesApiProvider.get(), languageProvider.get(), userPreferencesProvider.get());
  }

  public static DatingBundlesRepository_Factory create(
      Provider<DatingBundlesApi> bundlesApiProvider, Provider<LanguageCodeProvider> languageProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new DatingBundlesRepository_Factory(bundlesApiProvider, languageProvider, userPreferencesProvider);
  }

  /**
   * Direct construction path for callers that already hold the dependencies, bypassing the
   * providers.
   */
  public static DatingBundlesRepository newInstance(DatingBundlesApi bundlesApi,
      LanguageCodeProvider languageProvider, UserPreferences userPreferences) {
    return new DatingBundlesRepository(bundlesApi, languageProvider, userPreferences);
  }
}
