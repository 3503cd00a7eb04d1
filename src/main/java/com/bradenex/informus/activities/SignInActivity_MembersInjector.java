package com.bradenex.informus.activities;

import android.arch.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the one member SignInActivity has, the viewModelFactory it inherits from BaseActivity. The
 * provider is only stored here and is called on each injectMembers.
 */
public final class SignInActivity_MembersInjector implements MembersInjector<SignInActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SignInActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Static factory for the component; it wraps the provider and obtains nothing from it before
   * injection.
   */
  public static MembersInjector<SignInActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SignInActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SignInActivity instance) {
    // A null activity fails here with a message rather than in the setter.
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
      SignInActivity instance, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    instance.setViewModelFactory(viewModelFactoryProvider.get());
  }
}
