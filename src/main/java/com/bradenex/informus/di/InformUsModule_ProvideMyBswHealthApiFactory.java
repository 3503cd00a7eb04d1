/*
 * Supplies IInformUsHealthApi by calling the module's provideMyBswHealthApi on every get; the
 * component wraps this factory in DoubleCheck so a single API instance is shared.
 */
package com.bradenex.informus.di;

import com.bradenex.informus.webapi.IInformUsHealthApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InformUsModule_ProvideMyBswHealthApiFactory implements Factory<IInformUsHealthApi> {
  private final InformUsModule module;

  public InformUsModule_ProvideMyBswHealthApiFactory(InformUsModule module) {
    this.module = module;
  }

  @Override
  public IInformUsHealthApi get() {
    // A null return throws a NullPointerException with this message instead of reaching the
    // services that depend on it.
    return Preconditions.checkNotNull(module.provideMyBswHealthApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IInformUsHealthApi> create(InformUsModule module) {
    return new InformUsModule_ProvideMyBswHealthApiFactory(module);
  }
}
