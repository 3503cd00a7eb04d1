/*
 * Supplies the authentication service by resolving the health API and connectivity providers
 * inside get and passing both to the module's provideMyBswHealthAuthService. Holding providers
 * lets the component create this factory before any dependency exists; values are produced only
 * when get first runs. No result is kept here, so the component's DoubleCheck wrapper is what
 * makes the service a singleton.
 */
package com.bradenex.informus.di;

import com.bradenex.informus.webapi.IConnectivityService;
import com.bradenex.informus.webapi.IInformUsHealthApi;
import com.bradenex.informus.webapi.IInformUsHealthAuthService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InformUsModule_ProvideMyBswHealthAuthServiceFactory implements Factory<IInformUsHealthAuthService> {
  private final InformUsModule module;

  // Shared with the attestation and agreement factories, so the auth service gets the same API
  // instance they do.
  private final Provider<IInformUsHealthApi> informUsHealthApiProvider;

  private final Provider<IConnectivityService> connectivityServiceProvider;

  public InformUsModule_ProvideMyBswHealthAuthServiceFactory(InformUsModule module,
      Provider<IInformUsHealthApi> informUsHealthApiProvider,
      Provider<IConnectivityService> connectivityServiceProvider) {
    this.module = module;
    this.informUsHealthApiProvider = informUsHealthApiProvider;
    this.connectivityServiceProvider = connectivityServiceProvider;
  }

  @Override
  public IInformUsHealthAuthService get() {
    // Both dependencies are resolved first, API then connectivity, and a null service throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideMyBswHealthAuthService(informUsHealthApiProvider.get(), connectivityServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IInformUsHealthAuthService> create(InformUsModule module,
      Provider<IInformUsHealthApi> informUsHealthApiProvider,
      Provider<IConnectivityService> connectivityServiceProvider) {
    return new InformUsModule_ProvideMyBswHealthAuthServiceFactory(module, informUsHealthApiProvider, connectivityServiceProvider);
  }
}
