package com.bradenex.informus.activities

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView

import com.bradenex.informus.MainApplication
import com.bradenex.informus.R
import com.bradenex.informus.constants.UserRole
import com.bradenex.informus.databinding.ActivityTermsConditionsBinding
import com.bradenex.informus.extensions.showAlertDialog
import com.bradenex.informus.viewmodels.BaseViewModel
import com.bradenex.informus.viewmodels.TermsConditionViewModel

import timber.log.Timber

class TermsConditionsActivity : BaseActivity<TermsConditionViewModel>(), BaseViewModel.IBusyCompleted, BaseViewModel.IErrorMessageListener {

    /**
     * Runs after the agreement update call. It sets the flag on the in-memory current user, then
     * routes by comparing the role string with UserRole names. For example, role "STAFF" opens
     * StaffActivity, and any role that matches none of the listed names gets an invalid-user
     * alert.
     */
    private val handleIAgreeResponseListener: () -> Unit = {
        val userManager = (application as MainApplication).informUsComponent.userManager
        val userInfo = userManager.currentUser
        userInfo.acceptedAgreement = true
        if (Timber.treeCount() > 0) {
            Timber.d("userInfo.acceptedAgreement ${userInfo.acceptedAgreement}")
        }
        val userRole = userInfo.role

        if (userRole == UserRole.PHYSICIAN.toString() || userRole == UserRole.ENTERPRISE.toString() || userRole == UserRole.FACILITY.toString()) {
            // NEW_TASK together with CLEAR_TASK empties the existing task, so back from the role
            // screen does not return to this agreement screen.
            val intent = Intent(this, PhysicianActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
            startActivity(intent)
        } else if (userRole == UserRole.STAFF.toString()) {
            val intent = Intent(this, StaffActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
            startActivity(intent)
        } else {
            showAlertDialog("", getString(com.bradenex.InformUs.R.string.invalid_user))
        }
    }

    override fun resolveComponent() {
        (application as MainApplication).informUsComponent.inject(this)
    }

    override fun bindViewModel(viewModel: TermsConditionViewModel) {
        val binding: ActivityTermsConditionsBinding = DataBindingUtil.setContentView(this, com.bradenex.InformUs.R.layout.activity_terms_conditions)
        binding.termsConditionViewModel = viewModel
        binding.termsConditionViewModel?.setOnErrorMessageListener(this)
    }

    override fun resolveViewModel() {
        this.viewModel = ViewModelProviders.of(this, viewModelFactory).get(TermsConditionViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.setOnBusyCompletedListener(this)
        // Starts loading the agreement; the result is read in onBusyCompleted, which needs the
        // busy listener registered just above.
        viewModel.doUserAgreementCallAsync()

        findViewById<TextView>(R.id.activity_termscondition_iAgree)!!.setOnClickListener { v ->
            onIAgreeClick()
        }

        findViewById<TextView>(R.id.activity_termscondition_cancel)!!.setOnClickListener { v ->
            onCancelClick()
        }
    }

    override fun onBusyCompleted() {
        val userAgreementWebview = findViewById<WebView>(R.id.activity_termscondition_webView)!!

        // Assumes the fetch succeeded and filled getUserAgreementResponse; the agreement text is
        // used as the page body.
        val data = viewModel.getUserAgreementResponse.apiResponse.agreement
        // The agreement is loaded as inline HTML text, not as a URL, so a '#' or '%' in it stays text.
        userAgreementWebview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)
    }

    override fun onErrorMessageReceived(errorMessage: String) {
    }

    private fun onCancelClick() {
        finish()
    }

    private fun onIAgreeClick() {
        // mark that the user has agreed to the terms and conditions, then continue in handleIAgreeResponseListener
        viewModel.doUpdateUserAgreementCallAsync(handleIAgreeResponseListener)
    }
}
