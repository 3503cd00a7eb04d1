/*
 * Builds EnableFingerprintViewModel instances for Dagger. Each get() call pulls one value from
 * each of four providers and passes them to the view model's constructor. It then runs the stored
 * members injector on the finished object and returns it. The static create method and the public
 * constructor take the same five arguments in the same order, so either can wire the factory. No
 * state is kept beyond the five final references.
 */
package com.bradenex.informus.viewmodels;

import com.bradenex.informus.app.IInformUsResources;
import com.bradenex.informus.models.authentication.IUserManager;
import com.bradenex.informus.webapi.IInformUsGetUserAttestationService;
import com.bradenex.informus.webapi.IInformUsHealthAuthService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class EnableFingerprintViewModel_Factory implements Factory<EnableFingerprintViewModel>{
  /**
   * Fills any injectable fields or methods of the view model after construction, so those members
   * are not yet set while the view model's constructor runs.
   */
  private final MembersInjector<EnableFingerprintViewModel>
      enableFingerprintViewModelMembersInjector;
  private final Provider<IInformUsResources> appResourcesProvider;
  private final Provider<IInformUsHealthAuthService> informUsHealthAuthServiceProvider;
  private final Provider<IInformUsGetUserAttestationService> informUsGetUserAttestationServiceProvider;
  private final Provider<IUserManager> userManagerProvider;

  public EnableFingerprintViewModel_Factory(
      MembersInjector<EnableFingerprintViewModel> enableFingerprintViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider,
      Provider<IInformUsHealthAuthService> informUsHealthAuthServiceProvider,
      Provider<IInformUsGetUserAttestationService> informUsGetUserAttestationServiceProvider,
      Provider<IUserManager> userManagerProvider) {
    this.enableFingerprintViewModelMembersInjector = enableFingerprintViewModelMembersInjector;
    this.appResourcesProvider = appResourcesProvider;
    this.informUsHealthAuthServiceProvider = informUsHealthAuthServiceProvider;
    this.informUsGetUserAttestationServiceProvider = informUsGetUserAttestationServiceProvider;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public EnableFingerprintViewModel get() {
    // Java evaluates the constructor arguments left to right, so the providers are queried in this
    // order: resources, health auth, attestation, user manager. A new view model is made on every
    // call rather than cached in the factory.
    return MembersInjectors.injectMembers(
        enableFingerprintViewModelMembersInjector,
        new EnableFingerprintViewModel(
            appResourcesProvider.get(),
            informUsHealthAuthServiceProvider.get(),
            informUsGetUserAttestationServiceProvider.get(),
            userManagerProvider.get()));
  }

  public static Factory<EnableFingerprintViewModel> create(
      MembersInjector<EnableFingerprintViewModel> enableFingerprintViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider,
      Provider<IInformUsHealthAuthService> informUsHealthAuthServiceProvider,
      Provider<IInformUsGetUserAttestationService> informUsGetUserAttestationServiceProvider,
      Provider<IUserManager> userManagerProvider) {
    return new EnableFingerprintViewModel_Factory(
        enableFingerprintViewModelMembersInjector,
        appResourcesProvider,
        informUsHealthAuthServiceProvider,
        informUsGetUserAttestationServiceProvider,
        userManagerProvider);
  }
}
