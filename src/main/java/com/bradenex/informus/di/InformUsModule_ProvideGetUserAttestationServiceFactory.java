/*
 * Supplies the user attestation service: each get pulls the health API and connectivity service
 * from their providers and hands both to the module's provideGetUserAttestationService. Because
 * providers are held instead of instances, building this factory resolves nothing; all work waits
 * until get. The component reuses the same two providers for its auth and agreement factories, so
 * all three services share one API and one connectivity object.
 */
package com.bradenex.informus.di;

import com.bradenex.informus.webapi.IConnectivityService;
import com.bradenex.informus.webapi.IInformUsGetUserAttestationService;
import com.bradenex.informus.webapi.IInformUsHealthApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InformUsModule_ProvideGetUserAttestationServiceFactory implements Factory<IInformUsGetUserAttestationService> {
  private final InformUsModule module;

  // Read on every get; the factory itself never caches what it returns.
  private final Provider<IInformUsHealthApi> informUsHealthApiProvider;

  private final Provider<IConnectivityService> connectivityServiceProvider;

  public InformUsModule_ProvideGetUserAttestationServiceFactory(InformUsModule module,
      Provider<IInformUsHealthApi> informUsHealthApiProvider,
      Provider<IConnectivityService> connectivityServiceProvider) {
    this.module = module;
    this.informUsHealthApiProvider = informUsHealthApiProvider;
    this.connectivityServiceProvider = connectivityServiceProvider;
  }

  @Override
  public IInformUsGetUserAttestationService get() {
    // The module must return non-null; otherwise checkNotNull throws a NullPointerException with
    // this message, and the component's DoubleCheck wrapper fails along with it.
    return Preconditions.checkNotNull(module.provideGetUserAttestationService(informUsHealthApiProvider.get(), connectivityServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IInformUsGetUserAttestationService> create(InformUsModule module,
      Provider<IInformUsHealthApi> informUsHealthApiProvider,
      Provider<IConnectivityService> connectivityServiceProvider) {
    return new InformUsModule_ProvideGetUserAttestationServiceFactory(module, informUsHealthApiProvider, connectivityServiceProvider);
  }
}
