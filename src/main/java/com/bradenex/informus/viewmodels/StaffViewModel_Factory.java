/*
 * Supplies StaffViewModel instances by constructing one from the current value of the resources
 * provider and passing it through the members injector, which returns that same object once its
 * injectable members are set.
 */
package com.bradenex.informus.viewmodels;

import com.bradenex.informus.app.IInformUsResources;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class StaffViewModel_Factory implements Factory<StaffViewModel> {
  private final MembersInjector<StaffViewModel> staffViewModelMembersInjector;

  private final Provider<IInformUsResources> appResourcesProvider;

  public StaffViewModel_Factory(
      MembersInjector<StaffViewModel> staffViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider) {
    this.staffViewModelMembersInjector = staffViewModelMembersInjector;
    this.appResourcesProvider = appResourcesProvider;
  }

  @Override
  public StaffViewModel get() {
    // A new view model is created on every get() call, and the factory caches nothing between
    // calls.
    return MembersInjectors.injectMembers(
        staffViewModelMembersInjector, new StaffViewModel(appResourcesProvider.get()));
  }

  public static Factory<StaffViewModel> create(
      MembersInjector<StaffViewModel> staffViewModelMembersInjector,
      Provider<IInformUsResources> appResourcesProvider) {
    return new StaffViewModel_Factory(staffViewModelMembersInjector, appResourcesProvider);
  }
}
