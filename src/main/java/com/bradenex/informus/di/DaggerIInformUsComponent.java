/*
 * Builds the object graph for Dagger: it wires providers for the module-supplied services, five
 * view models, a class-keyed map of view model providers and one ViewModelFactory, then injects
 * that factory into activities. Creation goes through Builder.build, which supplies a default
 * InformUsModule, and the private constructor runs initialize, where each provider is made after
 * the providers it depends on. Module services and the factory are wrapped in DoubleCheck, so each
 * is made once per component. View model providers are not wrapped, so each get on them builds a
 * new view model over the shared services.
 */
package com.bradenex.informus.di;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.bradenex.informus.activities.EnableFingerprintActivity;
import com.bradenex.informus.activities.EnableFingerprintActivity_MembersInjector;
import com.bradenex.informus.activities.PhysicianActivity;
import com.bradenex.informus.activities.PhysicianActivity_MembersInjector;
import com.bradenex.informus.activities.SignInActivity;
import com.bradenex.informus.activities.SignInActivity_MembersInjector;
import com.bradenex.informus.activities.StaffActivity;
import com.bradenex.informus.activities.StaffActivity_MembersInjector;
import com.bradenex.informus.activities.TermsConditionsActivity;
import com.bradenex.informus.activities.TermsConditionsActivity_MembersInjector;
import com.bradenex.informus.app.IInformUsResources;
import com.bradenex.informus.models.authentication.IUserManager;
import com.bradenex.informus.receivers.LogoutBroadcastReceiver;
import com.bradenex.informus.validators.IAuthenticationValidator;
import com.bradenex.informus.viewmodels.EnableFingerprintViewModel;
import com.bradenex.informus.viewmodels.EnableFingerprintViewModel_Factory;
import com.bradenex.informus.viewmodels.PhysicianViewModel;
import com.bradenex.informus.viewmodels.PhysicianViewModel_Factory;
import com.bradenex.informus.viewmodels.SignInViewModel;
import com.bradenex.informus.viewmodels.SignInViewModel_Factory;
import com.bradenex.informus.viewmodels.StaffViewModel;
import com.bradenex.informus.viewmodels.StaffViewModel_Factory;
import com.bradenex.informus.viewmodels.TermsConditionViewModel;
import com.bradenex.informus.viewmodels.TermsConditionViewModel_Factory;
import com.bradenex.informus.webapi.IConnectivityService;
import com.bradenex.informus.webapi.IInformUsGetUserAgreementService;
import com.bradenex.informus.webapi.IInformUsGetUserAttestationService;
import com.bradenex.informus.webapi.IInformUsHealthApi;
import com.bradenex.informus.webapi.IInformUsHealthAuthService;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.MembersInjectors;

import java.util.Map;

import javax.inject.Provider;

/**
 * One instance holds one set of singletons; two components built separately share none of their
 * services or factories.
 */
@SuppressWarnings("unchecked")
public final class DaggerIInformUsComponent implements IInformUsComponent {
  private MembersInjector<SignInActivity> signInActivityMembersInjector;

  private MembersInjector<PhysicianActivity> physicianActivityMembersInjector;

  private MembersInjector<StaffActivity> staffActivityMembersInjector;

  private MembersInjector<TermsConditionsActivity> termsConditionsActivityMembersInjector;

  private MembersInjector<EnableFingerprintActivity> enableFingerprintActivityMembersInjector;

  private Provider<IInformUsResources> provideAppResourcesProvider;

  private Provider<IInformUsHealthApi> provideMyBswHealthApiProvider;

  private Provider<IConnectivityService> providesConnectivityServiceProvider;

  private Provider<IInformUsHealthAuthService> provideMyBswHealthAuthServiceProvider;

  private Provider<IAuthenticationValidator> providesAuthenticationValidatorProvider;

  private Provider<IInformUsGetUserAttestationService> provideGetUserAttestationServiceProvider;

  private Provider<IUserManager> provideUserManagerProvider;

  private Provider<SignInViewModel> signInViewModelProvider;

  /**
   * The same object as signInViewModelProvider, widened to Provider<ViewModel> by a raw cast so it
   * can be stored in the map; the other bind…Provider fields follow this pattern.
   */
  private Provider<ViewModel> bindSignInViewModel$app_prdReleaseProvider;

  private Provider<PhysicianViewModel> physicianViewModelProvider;

  private Provider<ViewModel> bindDashboardViewModel$app_prdReleaseProvider;

  private Provider<StaffViewModel> staffViewModelProvider;

  private Provider<ViewModel> bindStaffViewModel$app_prdReleaseProvider;

  private Provider<IInformUsGetUserAgreementService> provideGetUserAgreementServiceProvider;

  private Provider<TermsConditionViewModel> termsConditionViewModelProvider;

  private Provider<ViewModel> bindTermsConditionViewModel$app_prdReleaseProvider;

  private Provider<EnableFingerprintViewModel> enableFingerprintViewModelProvider;

  private Provider<ViewModel> bindEnableFingerprintViewModel$app_prdReleaseProvider;

  /**
   * Maps each view model class to its provider; it is the only input the ViewModelFactory is built
   * from.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * The same factory object seen as ViewModelProvider.Factory, the type every activity injector
   * below receives.
   */
  private Provider<ViewModelProvider.Factory> bindViewModelFactory$app_prdReleaseProvider;

  /**
   * Private, so the only way in is builder().build(), which guarantees a module exists before
   * initialize reads it.
   */
  private DaggerIInformUsComponent(Builder builder) {  initialize(builder);}

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
      // Order matters: each provider passed as an argument must already be assigned, or the
      // factory captures null. For example, the auth service provider needs the health API and
      // connectivity providers assigned just before it.
      this.provideAppResourcesProvider = DoubleCheck.provider(InformUsModule_ProvideAppResourcesFactory.create(builder.informUsModule));
      this.provideMyBswHealthApiProvider = DoubleCheck.provider(InformUsModule_ProvideMyBswHealthApiFactory.create(builder.informUsModule));
      this.providesConnectivityServiceProvider = DoubleCheck.provider(InformUsModule_ProvidesConnectivityServiceFactory.create(builder.informUsModule));
      // The same DoubleCheck health API and connectivity providers go to the auth, attestation and
      // agreement services, so all three receive one shared instance of each.
      this.provideMyBswHealthAuthServiceProvider = DoubleCheck.provider(InformUsModule_ProvideMyBswHealthAuthServiceFactory.create(builder.informUsModule, provideMyBswHealthApiProvider, providesConnectivityServiceProvider));
      this.providesAuthenticationValidatorProvider = DoubleCheck.provider(InformUsModule_ProvidesAuthenticationValidatorFactory.create(builder.informUsModule));
      this.provideGetUserAttestationServiceProvider = DoubleCheck.provider(InformUsModule_ProvideGetUserAttestationServiceFactory.create(builder.informUsModule, provideMyBswHealthApiProvider, providesConnectivityServiceProvider));
      this.provideUserManagerProvider = DoubleCheck.provider(InformUsModule_ProvideUserManagerFactory.create(builder.informUsModule));
      // The noOp members injector means the view model gets everything through its constructor and
      // nothing by field injection. This provider has no DoubleCheck wrapper, so each get makes a
      // fresh SignInViewModel that still reuses the singleton services.
      this.signInViewModelProvider = SignInViewModel_Factory.create(MembersInjectors.<SignInViewModel>noOp(), provideAppResourcesProvider, provideMyBswHealthAuthServiceProvider, providesAuthenticationValidatorProvider, provideGetUserAttestationServiceProvider, provideUserManagerProvider );
      this.bindSignInViewModel$app_prdReleaseProvider = (Provider) signInViewModelProvider;
      // Physician and staff view models need only the resources singleton.
      this.physicianViewModelProvider = PhysicianViewModel_Factory.create(MembersInjectors.<PhysicianViewModel>noOp(), provideAppResourcesProvider);
      this.bindDashboardViewModel$app_prdReleaseProvider = (Provider) physicianViewModelProvider;
      this.staffViewModelProvider = StaffViewModel_Factory.create(MembersInjectors.<StaffViewModel>noOp(), provideAppResourcesProvider);
      this.bindStaffViewModel$app_prdReleaseProvider = (Provider) staffViewModelProvider;
      // Made here rather than with the other services because only the terms view model uses it;
      // its dependencies are already assigned above, so the order still holds.
      this.provideGetUserAgreementServiceProvider = DoubleCheck.provider(InformUsModule_ProvideGetUserAgreementServiceFactory.create(builder.informUsModule, provideMyBswHealthApiProvider, providesConnectivityServiceProvider));
      this.termsConditionViewModelProvider = TermsConditionViewModel_Factory.create(MembersInjectors.<TermsConditionViewModel>noOp(), provideAppResourcesProvider, provideGetUserAgreementServiceProvider);
      this.bindTermsConditionViewModel$app_prdReleaseProvider = (Provider) termsConditionViewModelProvider;
      this.enableFingerprintViewModelProvider = EnableFingerprintViewModel_Factory.create(MembersInjectors.<EnableFingerprintViewModel>noOp(), provideAppResourcesProvider, provideMyBswHealthAuthServiceProvider, provideGetUserAttestationServiceProvider, provideUserManagerProvider);
      this.bindEnableFingerprintViewModel$app_prdReleaseProvider = (Provider) enableFingerprintViewModelProvider;
      // 5 is the expected size, matching the five puts; a new view model needs its own put here,
      // or the map has no provider for that class.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(5).put(SignInViewModel.class, bindSignInViewModel$app_prdReleaseProvider).put(PhysicianViewModel.class, bindDashboardViewModel$app_prdReleaseProvider).put(StaffViewModel.class, bindStaffViewModel$app_prdReleaseProvider).put(TermsConditionViewModel.class, bindTermsConditionViewModel$app_prdReleaseProvider).put(EnableFingerprintViewModel.class, bindEnableFingerprintViewModel$app_prdReleaseProvider).build();
      // One factory per component, so every activity receives the same instance over the same map.
      this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
      this.bindViewModelFactory$app_prdReleaseProvider = (Provider) viewModelFactoryProvider;
      // Every activity injector gets the same factory provider; no activity is handed a view model
      // directly.
      this.signInActivityMembersInjector = SignInActivity_MembersInjector.create(bindViewModelFactory$app_prdReleaseProvider);
      this.physicianActivityMembersInjector = PhysicianActivity_MembersInjector.create(bindViewModelFactory$app_prdReleaseProvider);
      this.staffActivityMembersInjector = StaffActivity_MembersInjector.create(bindViewModelFactory$app_prdReleaseProvider);
      this.termsConditionsActivityMembersInjector = TermsConditionsActivity_MembersInjector.create(bindViewModelFactory$app_prdReleaseProvider);
      this.enableFingerprintActivityMembersInjector = EnableFingerprintActivity_MembersInjector.create(bindViewModelFactory$app_prdReleaseProvider);
  }

  @Override
  public void inject(SignInActivity signInActivity) {
    signInActivityMembersInjector.injectMembers(signInActivity);
  }

  @Override
  public void inject(LogoutBroadcastReceiver receiver) {
    // The receiver has no injected members, so this call leaves it unchanged.
    MembersInjectors.<LogoutBroadcastReceiver>noOp().injectMembers(receiver);
  }

  @Override
  public void inject(PhysicianActivity physicianActivity) {
    physicianActivityMembersInjector.injectMembers(physicianActivity);
  }

  @Override
  public void inject(StaffActivity staffActivity) {
    staffActivityMembersInjector.injectMembers(staffActivity);
  }

  @Override
  public void inject(TermsConditionsActivity termsConditionsActivity) {
    termsConditionsActivityMembersInjector.injectMembers(termsConditionsActivity);
  }

  @Override
  public void inject(EnableFingerprintActivity enableFingerprintActivity) {
    enableFingerprintActivityMembersInjector.injectMembers(enableFingerprintActivity);
  }

  /**
   * Returns the singleton user manager, the same instance the sign-in and fingerprint view models
   * receive.
   */
  @Override
  public IUserManager getUserManager() {
    return provideUserManagerProvider.get();
  }

  /**
   * Has only the private module field; build uses it, or a new default module when it was never
   * set.
   */
  public static final class Builder {
    private InformUsModule informUsModule;

    private Builder() {}

    public IInformUsComponent build() {
      // The default module is created once here, so a single module instance backs every factory
      // in the component.
      if (informUsModule == null) {
        this.informUsModule = new InformUsModule();
      }
      return new DaggerIInformUsComponent(this);
    }
  }
}
