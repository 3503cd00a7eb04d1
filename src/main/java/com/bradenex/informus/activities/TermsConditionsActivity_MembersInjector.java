package com.bradenex.informus.activities;

import android.arch.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the one member TermsConditionsActivity has, the viewModelFactory it inherits from BaseActivity. The
 * provider is only stored here and is called on each injectMembers.
 */
public final class TermsConditionsActivity_MembersInjector implements MembersInjector<TermsConditionsActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public TermsConditionsActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Static factory for the component; it only wraps the provider, so nothing is obtained from it
   * before injection.
   */
  public static MembersInjector<TermsConditionsActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new TermsConditionsActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(TermsConditionsActivity instance) {
    // A null activity fails here with a clear message rather than in the setter.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // viewModelFactory is a lateinit var in BaseActivity, so it is set through its Kotlin setter.
    instance.setViewModelFactory(viewModelFactoryProvider.get());
  }

  /**
   * Static form usable without an injector instance; each call asks the provider again.
   */
  public static void injectViewModelFactory(
      TermsConditionsActivity instance, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    instance.setViewModelFactory(viewModelFactoryProvider.get());
  }
}
