/*
 * Supplies IUserManager from the module's provideUserManager on each get; the component's
 * DoubleCheck wrapper makes getUserManager and the view models receive one instance.
 */
package com.bradenex.informus.di;

import com.bradenex.informus.models.authentication.IUserManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InformUsModule_ProvideUserManagerFactory implements Factory<IUserManager> {
  private final InformUsModule module;

  public InformUsModule_ProvideUserManagerFactory(InformUsModule module) {
    this.module = module;
  }

  @Override
  public IUserManager get() {
    // Fails fast with a NullPointerException and this message if the module returns null.
    return Preconditions.checkNotNull(module.provideUserManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IUserManager> create(InformUsModule module) {
    return new InformUsModule_ProvideUserManagerFactory(module);
  }
}
