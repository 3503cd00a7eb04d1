/*
 * Offers fingerprint login after sign-in and then routes the user onward by role. onCreate shows
 * the enable button only when Reprint reports an enrolled fingerprint; otherwise only the continue
 * button leads on. Both paths store the choice in AppSettings.shouldLogInWithFingerprint and then
 * call showActivity. Physician, enterprise and facility users go straight to the terms screen or
 * PhysicianActivity. Staff users first go through an asynchronous attestation call in the view
 * model, whose completion arrives in onBusyCompleted and opens the terms screen or StaffActivity.
 */
package com.bradenex.informus.activities

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bradenex.InformUs.R
import com.bradenex.informus.AppSettings
import com.bradenex.informus.MainApplication
import com.bradenex.informus.constants.UserRole
import com.bradenex.informus.databinding.ActivityFingerprintBinding
import com.bradenex.informus.extensions.enableScreenshots
import com.bradenex.informus.extensions.showAlertDialog
import com.bradenex.informus.extensions.showAlertDialogWithoutTitle
import com.bradenex.informus.viewmodels.BaseViewModel
import com.bradenex.informus.viewmodels.EnableFingerprintViewModel
import com.crashlytics.android.Crashlytics
import com.github.ajalt.reprint.core.Reprint

import kotlinx.android.synthetic.main.activity_fingerprint.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

/**
 * This activity resolves dependency injection, binds with the view model layer, lets the user
 * turn on fingerprint login and calls user attestation if the user is staff.
 */
class EnableFingerprintActivity : BaseActivity<EnableFingerprintViewModel>(), BaseViewModel.IBusyCompleted, BaseViewModel.IErrorMessageListener {
    override fun resolveComponent() {
        (application as MainApplication).informUsComponent.inject(this)
    }

    override fun resolveViewModel() {
        // Goes through ViewModelProviders, so the same EnableFingerprintViewModel instance is
        // handed back after a configuration change instead of a fresh one.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(EnableFingerprintViewModel::class.java)
    }

    override fun bindViewModel(viewModel: EnableFingerprintViewModel) {
        // Data binding sets the content view here, so the synthetic view references used in
        // onCreate only resolve after this has run. Registering as error listener routes view
        // model errors to onErrorMessageReceived.
        val binding = DataBindingUtil.setContentView<ActivityFingerprintBinding>(this, R.layout.activity_fingerprint)
        binding.enableFingerprintViewModel = viewModel
        binding.enableFingerprintViewModel?.setOnErrorMessageListener(this@EnableFingerprintActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the staff attestation started in showActivity report back to onBusyCompleted;
        // viewModel must already be assigned when this line runs.
        viewModel.setOnBusyCompletedListener(this)
        this.enableScreenshots(true)
        setClickHandlers()
       // Without an enrolled fingerprint the enable button is gone, so the only way forward is the
       // continue button, which turns fingerprint login off.
       if (Reprint.hasFingerprintRegistered()){
            activity_fingerprint_enableButton.visibility = View.VISIBLE
            activity_fingerprint_description.text = getString(R.string.informus_fingerprint_desc)
        }else {
            activity_fingerprint_enableButton.visibility = View.GONE
            activity_fingerprint_description.text = getString(R.string.informus_enable_fingerprint_not_enrolled)
        }


    }

    private fun setClickHandlers() {
        activity_fingerprint_enableButton.setOnClickListener {
            onEnableButtonTapped()
        }
        activity_fingerprint_continueButton.setOnClickListener {
            onContinueButtonTapped()
        }
    }

    private fun onEnableButtonTapped() {
        if (Timber.treeCount() > 0) {
            Timber.i("Fingerprint enable button tapped")
        }
        Timber.i("--Checkpoint:Fingerprint enable button tapped")
        Crashlytics.log("--Checkpoint:Fingerprint enable button tapped")
        Crashlytics.setString("last_checkpoint", "Fingerprint enable button tapped")
        // With cancelable(false) the dialog closes only through its buttons. Cancel just dismisses
        // it, leaving the setting untouched and the user on this screen, while Ok enables
        // fingerprint login and moves on.
        MaterialDialog.Builder(this)
                .title(getString(R.string.confirmation))
                .content(getString(R.string.enable_fingerprint_switch_msg))
                .positiveText("Ok").onPositive({ _, _ ->
            onPositiveClickDialog()
        })
                .negativeText("Cancel").onNegative({ dialogInterface: MaterialDialog, _: DialogAction ->
            dialogInterface.dismiss()
        })
                .cancelable(false).show()
    }

    private fun onContinueButtonTapped() {
        if (Timber.treeCount() > 0) {
            Timber.i("Fingerprint continue button tapped (ie skip fingerprint setup)")
        }
        AppSettings.shouldLogInWithFingerprint = false
        showActivity()
    }

    private fun onPositiveClickDialog() {
        AppSettings.shouldLogInWithFingerprint = true
        showActivity()
    }

    private fun showActivity() {
        val component = (this.application as MainApplication).informUsComponent
        val currentUser = component.userManager.currentUser
        if (Timber.treeCount() > 0) {
            Timber.d(currentUser.role)
        }
        when {
            currentUser.role == UserRole.PHYSICIAN.toString() ||
                    currentUser.role == UserRole.ENTERPRISE.toString()
                    || currentUser.role == UserRole.FACILITY.toString() -> {
                if (!currentUser.acceptedAgreement) {
                    val intent = intentFor<TermsConditionsActivity>()
                    // NEW_TASK together with CLEAR_TASK empties the current task before the next
                    // screen starts, so back navigation cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this.startActivity(intent)
                } else {
                    val intent = intentFor<PhysicianActivity>()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this.startActivity(intent)
                    finish()
                }
            }
            // Nothing is started here for staff; the next screen is picked in onBusyCompleted once
            // the view model signals completion.
            currentUser.role == UserRole.STAFF.toString() -> viewModel.doUserAttestationCallAsync()
            else -> {
                this.showAlertDialog("", getString(R.string.invalid_user))
            }
        }

    }


    override fun onErrorMessageReceived(errorMessage: String) {
        this.showAlertDialogWithoutTitle(errorMessage, "Ok")
    }

    override fun onBusyCompleted() {
        Timber.i("--Checkpoint:Fingerprint authentication success")
        Crashlytics.log("--Checkpoint:Fingerprint authentication success")
        Crashlytics.setString("last_checkpoint", "Fingerprint authentication success")
        val component = (this.application as MainApplication).informUsComponent
        val currentUser = component.userManager.currentUser
        // Same terms check as the physician branch, but an accepted agreement leads to
        // StaffActivity; the task is cleared either way.
        if (!currentUser.acceptedAgreement) {
            val intent = intentFor<TermsConditionsActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            val intent = intentFor<StaffActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }
}
