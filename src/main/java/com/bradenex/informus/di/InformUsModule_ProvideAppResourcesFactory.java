/*
 * Supplies IInformUsResources by calling the module's provideAppResources on each get, with no
 * caching of its own; the component wraps this in DoubleCheck to reuse one result.
 */
package com.bradenex.informus.di;

import com.bradenex.informus.app.IInformUsResources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InformUsModule_ProvideAppResourcesFactory implements Factory<IInformUsResources> {
  private final InformUsModule module;

  public InformUsModule_ProvideAppResourcesFactory(InformUsModule module) {
    this.module = module;
  }

  @Override
  public IInformUsResources get() {
    // A null from the module fails here with a NullPointerException and this message, rather than
    // passing null on to a view model.
    return Preconditions.checkNotNull(module.provideAppResources(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IInformUsResources> create(InformUsModule module) {
    return new InformUsModule_ProvideAppResourcesFactory(module);
  }
}
