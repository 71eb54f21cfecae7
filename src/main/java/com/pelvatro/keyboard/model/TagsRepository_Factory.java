/*
 * Builds TagsRepository instances for Dagger from a TagsApi, UserPreferences and a
 * LanguageCodeProvider, each held in a Provider. create stores the providers in a factory. get
 * resolves them and passes them to newInstance, which calls the constructor.
 */
package com.pelvatro.keyboard.model;

import com.pelvatro.keyboard.data.UserPreferences;
import com.pelvatro.keyboard.data.api.TagsApi;
import com.pelvatro.keyboard.util.LanguageCodeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TagsRepository_Factory implements Factory<TagsRepository> {
  private final Provider<TagsApi> tagsApiProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<LanguageCodeProvider> languageProvider;

  public TagsRepository_Factory(Provider<TagsApi> tagsApiProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<LanguageCodeProvider> languageProvider) {
    this.tagsApiProvider = tagsApiProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.languageProvider = languageProvider;
  }

  @Override
  public TagsRepository get() {
    // Each call resolves all three providers again and returns a new TagsRepository.
    // UserPreferences is passed second, matching the constructor order.
    return newInstance(tagsApiProvider.get(), userPreferencesProvider.get(), languageProvider.get());
  }

  public static TagsRepository_Factory create(Provider<TagsApi> tagsApiProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<LanguageCodeProvider> languageProvider) {
    return new TagsRepository_Factory(tagsApiProvider, userPreferencesProvider, languageProvider);
  }

  /**
   * Builds directly from ready dependencies, in the same argument order that get uses.
   */
  public static TagsRepository newInstance(TagsApi tagsApi, UserPreferences userPreferences,
      LanguageCodeProvider languageProvider) {
    return new TagsRepository(tagsApi, userPreferences, languageProvider);
  }
}
