package com.pelvatro.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for Analytics. Each get() builds a fresh Analytics from whatever
 * FirebaseAnalytics the provider hands back, so any sharing of instances must come from the
 * provider.
 */
public final class Analytics_Factory implements Factory<Analytics> {
  private final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  public Analytics_Factory(Provider<FirebaseAnalytics> firebaseAnalyticsProvider) {
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
  }

  @Override
  public Analytics get() {
    return newInstance(firebaseAnalyticsProvider.get());
  }

  public static Analytics_Factory create(Provider<FirebaseAnalytics> firebaseAnalyticsProvider) {
    return new Analytics_Factory(firebaseAnalyticsProvider);
  }

  /**
   * Static entry point so generated components can construct Analytics directly without a factory
   * instance.
   */
  public static Analytics newInstance(FirebaseAnalytics firebaseAnalytics) {
    return new Analytics(firebaseAnalytics);
  }
}
