package com.bradenex.informus.di;

import android.arch.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

/**
 * Builds a ViewModelFactory from the class-keyed map of view-model providers. The map provider is
 * only stored here and is called on each get; DaggerIInformUsComponent wraps this factory in
 * DoubleCheck, so in practice one ViewModelFactory is built per component.
 */
public final class ViewModelFactory_Factory implements Factory<ViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public ViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public ViewModelFactory get() {
    // Each call reads the map provider again and builds a new ViewModelFactory.
    return new ViewModelFactory(creatorsProvider.get());
  }

  /**
   * Same as the constructor, typed as Factory so the caller can wrap it.
   */
  public static Factory<ViewModelFactory> create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new ViewModelFactory_Factory(creatorsProvider);
  }
}
