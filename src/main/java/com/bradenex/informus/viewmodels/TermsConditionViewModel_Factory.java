/*
 * Supplies TermsConditionViewModel instances: get() reads the resources provider and the user
 * agreement service provider, constructs the view model from both, then applies the members
 * injector and returns the result. The static create method only forwards its three arguments to
 * the constructor, so both paths build identical factories.
 */
package com.bradenex.informus.viewmodels;

import com.bradenex.informus.app.IInformUsResources;
import com.bradenex.informus.webapi.IInformUsGetUserAgreementService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TermsConditionViewModel_Factory implements Factory<TermsConditionViewModel> {
  private final MembersInjector<TermsConditionViewModel> termsConditionViewModelMembersInjector;

  private final Provider<IInformUsResources> appResourcesProvider;

  /**
   * Queried once per get() call, after the resources provider, since constructor arguments are
   * evaluated left to right.
   */
  private final Provider<IInformUsGetUserAgreementService> informUsGetUserAgreementServiceProvider;

  public TermsConditionViewModel_Factory(
      MembersInjector<TermsConditionViewModel> termsConditionViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider,
      Provider<IInformUsGetUserAgreementService> informUsGetUserAgreementServiceProvider) {
    this.termsConditionViewModelMembersInjector = termsConditionViewModelMembersInjector;
    this.appResourcesProvider = appResourcesProvider;
    this.informUsGetUserAgreementServiceProvider = informUsGetUserAgreementServiceProvider;
  }

  @Override
  public TermsConditionViewModel get() {
    // Member injection runs on the already constructed object, so each call returns a fresh, fully
    // injected view model, and the constructor cannot rely on injected members.
    return MembersInjectors.injectMembers(
        termsConditionViewModelMembersInjector,
        new TermsConditionViewModel(
            appResourcesProvider.get(), informUsGetUserAgreementServiceProvider.get()));
  }

  public static Factory<TermsConditionViewModel> create(
      MembersInjector<TermsConditionViewModel> termsConditionViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider,
      Provider<IInformUsGetUserAgreementService> informUsGetUserAgreementServiceProvider) {
    return new TermsConditionViewModel_Factory(
        termsConditionViewModelMembersInjector,
        appResourcesProvider,
        informUsGetUserAgreementServiceProvider);
  }
}
