/*
 * Supplies IAuthenticationValidator by calling the module's providesAuthenticationValidator on
 * each get; this factory keeps no result, and reuse comes from the component's DoubleCheck
 * wrapper.
 */
package com.bradenex.informus.di;

import com.bradenex.informus.validators.IAuthenticationValidator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InformUsModule_ProvidesAuthenticationValidatorFactory implements Factory<IAuthenticationValidator> {
  private final InformUsModule module;

  public InformUsModule_ProvidesAuthenticationValidatorFactory(InformUsModule module) {
    this.module = module;
  }

  @Override
  public IAuthenticationValidator get() {
    // A null validator throws a NullPointerException with this message rather than being passed
    // into the sign-in view model.
    return Preconditions.checkNotNull(module.providesAuthenticationValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IAuthenticationValidator> create(InformUsModule module) {
    return new InformUsModule_ProvidesAuthenticationValidatorFactory(module);
  }
}
