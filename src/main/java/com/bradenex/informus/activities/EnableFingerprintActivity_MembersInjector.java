package com.bradenex.informus.activities;

import android.arch.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the one member EnableFingerprintActivity has, the viewModelFactory it inherits from BaseActivity. The
 * provider is only stored here and is called on each injectMembers.
 */
public final class EnableFingerprintActivity_MembersInjector implements MembersInjector<EnableFingerprintActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public EnableFingerprintActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Static factory for the component; it only wraps the provider, so nothing is obtained from it
   * until injection.
   */
  public static MembersInjector<EnableFingerprintActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new EnableFingerprintActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(EnableFingerprintActivity instance) {
    // A null activity fails here with a clear message instead of inside the setter.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // viewModelFactory is a lateinit var in BaseActivity, so it is set through its Kotlin setter.
    instance.setViewModelFactory(viewModelFactoryProvider.get());
  }

  /**
   * Static form for use without an injector instance; it calls get() again on each call.
   */
  public static void injectViewModelFactory(
      EnableFingerprintActivity instance, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    instance.setViewModelFactory(viewModelFactoryProvider.get());
  }
}
