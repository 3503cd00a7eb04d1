/*
 * Supplies the user agreement service by asking both dependency providers for their current values
 * and passing them to the module's provideGetUserAgreementService. It stores the providers, not
 * their values, so dependencies are resolved only when get runs, not when create builds the
 * factory. The factory keeps no result, so any reuse comes from the component's DoubleCheck
 * wrapper.
 */
package com.bradenex.informus.di;

import com.bradenex.informus.webapi.IConnectivityService;
import com.bradenex.informus.webapi.IInformUsGetUserAgreementService;
import com.bradenex.informus.webapi.IInformUsHealthApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InformUsModule_ProvideGetUserAgreementServiceFactory implements Factory<IInformUsGetUserAgreementService> {
  private final InformUsModule module;

  // In the component this is a DoubleCheck singleton, so every get passes the same API instance to
  // the module.
  private final Provider<IInformUsHealthApi> informUsHealthApiProvider;

  private final Provider<IConnectivityService> connectivityServiceProvider;

  public InformUsModule_ProvideGetUserAgreementServiceFactory(InformUsModule module,
      Provider<IInformUsHealthApi> informUsHealthApiProvider,
      Provider<IConnectivityService> connectivityServiceProvider) {
    this.module = module;
    this.informUsHealthApiProvider = informUsHealthApiProvider;
    this.connectivityServiceProvider = connectivityServiceProvider;
  }

  @Override
  public IInformUsGetUserAgreementService get() {
    // The API is fetched before connectivity, in argument order; a null result stops here with a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.provideGetUserAgreementService(informUsHealthApiProvider.get(), connectivityServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IInformUsGetUserAgreementService> create(InformUsModule module,
      Provider<IInformUsHealthApi> informUsHealthApiProvider,
      Provider<IConnectivityService> connectivityServiceProvider) {
    return new InformUsModule_ProvideGetUserAgreementServiceFactory(module, informUsHealthApiProvider, connectivityServiceProvider);
  }
}
