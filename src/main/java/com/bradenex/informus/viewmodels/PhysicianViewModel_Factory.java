/*
 * Supplies PhysicianViewModel instances: get() constructs one from the resources provider's
 * current value, then applies the members injector to it and returns that same object, so each
 * call yields a fresh view model.
 */
package com.bradenex.informus.viewmodels;

import com.bradenex.informus.app.IInformUsResources;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PhysicianViewModel_Factory implements Factory<PhysicianViewModel> {
  private final MembersInjector<PhysicianViewModel> physicianViewModelMembersInjector;

  private final Provider<IInformUsResources> appResourcesProvider;

  public PhysicianViewModel_Factory(
      MembersInjector<PhysicianViewModel> physicianViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider) {
    this.physicianViewModelMembersInjector = physicianViewModelMembersInjector;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public PhysicianViewModel get() {
    // Injection happens only after the constructor returns, so the constructor can use the
    // resources it is passed but not any member-injected fields.
    return MembersInjectors.injectMembers(
        physicianViewModelMembersInjector,
        new PhysicianViewModel(appResourcesProvider.get()));
  }

  public static Factory<PhysicianViewModel> create(
      MembersInjector<PhysicianViewModel> physicianViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider) {
    return new PhysicianViewModel_Factory(physicianViewModelMembersInjector, appResourcesProvider);
  }
}
