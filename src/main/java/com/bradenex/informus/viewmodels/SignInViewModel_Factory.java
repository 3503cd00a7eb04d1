/*
 * Supplies SignInViewModel instances: get() asks each of five providers for a value, hands them to
 * the constructor, then lets the members injector complete the new object before returning it. The
 * factory holds only the final references given to its constructor or to create, which takes the
 * same six arguments in the same order. One factory can therefore be shared and called repeatedly,
 * with each call building a separate view model.
 */
package com.bradenex.informus.viewmodels;

import com.bradenex.informus.app.IInformUsResources;
import com.bradenex.informus.models.authentication.IUserManager;
import com.bradenex.informus.validators.IAuthenticationValidator;
import com.bradenex.informus.webapi.IInformUsGetUserAttestationService;
import com.bradenex.informus.webapi.IInformUsHealthAuthService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SignInViewModel_Factory implements Factory<SignInViewModel>{
  private final MembersInjector<SignInViewModel> signInViewModelMembersInjector;
  private final Provider<IInformUsResources> appResourcesProvider;
  private final Provider<IInformUsHealthAuthService> informUsHealthAuthServiceProvider;
  /**
   * The validator is passed to the view model's constructor third, between the health auth service
   * and the attestation service, matching the argument order of both the factory constructor and
   * create.
   */
  private final Provider<IAuthenticationValidator> authenticationValidatorProvider;
  private final Provider<IInformUsGetUserAttestationService> informUsGetUserAttestationServiceProvider;
  private final Provider<IUserManager> userManagerProvider;

  public SignInViewModel_Factory(
      MembersInjector<SignInViewModel> signInViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider,
      Provider<IInformUsHealthAuthService> informUsHealthAuthServiceProvider,
      Provider<IAuthenticationValidator> authenticationValidatorProvider,
      Provider<IInformUsGetUserAttestationService> informUsGetUserAttestationServiceProvider,
      Provider<IUserManager> userManagerProvider) {
    this.signInViewModelMembersInjector = signInViewModelMembersInjector;
    this.appResourcesProvider = appResourcesProvider;
    this.informUsHealthAuthServiceProvider = informUsHealthAuthServiceProvider;
    this.authenticationValidatorProvider = authenticationValidatorProvider;
    this.informUsGetUserAttestationServiceProvider = informUsGetUserAttestationServiceProvider;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public SignInViewModel get() {
    // Arguments are evaluated left to right, so the providers are read in declaration order. If
    // any provider's get() throws, no view model is built and the members injector never runs.
    // Member injection follows construction, so injected fields are still unset inside the view
    // model's constructor.
    return MembersInjectors.injectMembers(
        signInViewModelMembersInjector,
        new SignInViewModel(
            appResourcesProvider.get(),
            informUsHealthAuthServiceProvider.get(),
            authenticationValidatorProvider.get(),
            informUsGetUserAttestationServiceProvider.get(),
            userManagerProvider.get()));
  }

  public static Factory<SignInViewModel> create(
      MembersInjector<SignInViewModel> signInViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider,
      Provider<IInformUsHealthAuthService> informUsHealthAuthServiceProvider,
      Provider<IAuthenticationValidator> authenticationValidatorProvider,
      Provider<IInformUsGetUserAttestationService> informUsGetUserAttestationServiceProvider,
      Provider<IUserManager> userManagerProvider) {
    return new SignInViewModel_Factory(
        signInViewModelMembersInjector,
        appResourcesProvider,
        informUsHealthAuthServiceProvider,
        authenticationValidatorProvider,
        informUsGetUserAttestationServiceProvider,
        userManagerProvider);
  }
}
