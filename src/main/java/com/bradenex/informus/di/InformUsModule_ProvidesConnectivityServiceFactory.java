/*
 * Supplies IConnectivityService from the module's providesConnectivityService on each get; the
 * component wraps it in DoubleCheck so one instance is shared by the services that take it.
 */
package com.bradenex.informus.di;

import com.bradenex.informus.webapi.IConnectivityService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InformUsModule_ProvidesConnectivityServiceFactory implements Factory<IConnectivityService> {
  private final InformUsModule module;

  public InformUsModule_ProvidesConnectivityServiceFactory(InformUsModule module) {
    this.module = module;
  }

  @Override
  public IConnectivityService get() {
    // A null result throws a NullPointerException with this message before any service receives
    // it.
    return Preconditions.checkNotNull(module.providesConnectivityService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IConnectivityService> create(InformUsModule module) {
    return new InformUsModule_ProvidesConnectivityServiceFactory(module);
  }
}
