/*
 * Staff home screen with a bottom navigation bar that swaps a safety-event fragment and a
 * more-menu fragment into one container, plus a header with a title, back arrow and home icon.
 * Selecting a tab records it in selectedBottomBarTab, sets the header title and replaces the
 * container contents with a new fragment instance. The back arrow and the system back key both go
 * through onBackArrowClick, which only acts on the safety-event tab. The public setters let other
 * code show or hide the bottom bar and header icons.
 */
package com.bradenex.informus.activities

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bradenex.informus.MainApplication
import com.bradenex.informus.R
import com.bradenex.informus.constants.BottomTabConstant
import com.bradenex.informus.databinding.ActivityStaffBinding
import com.bradenex.informus.fragments.MoreMenuFragment
import com.bradenex.informus.fragments.SafetyEventFragment
import com.bradenex.informus.viewmodels.BaseViewModel
import com.bradenex.informus.viewmodels.StaffViewModel

class StaffActivity : BaseActivity<StaffViewModel>(), BaseViewModel.IBusyCompleted, BaseViewModel.IErrorMessageListener {

    private lateinit var safetyEventFragment: SafetyEventFragment
    private lateinit var moreMenuFragment: MoreMenuFragment
    /**
     * lateinit and first set by selectSafetyEventFragment during onCreate; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedBottomBarTab: BottomTabConstant

    override fun resolveComponent() {
        (application as MainApplication).informUsComponent.inject(this)
    }

    override fun resolveViewModel() {
        this.viewModel = ViewModelProviders.of(this, viewModelFactory).get(StaffViewModel::class.java)
    }

    override fun bindViewModel(viewModel: StaffViewModel) {
        val binding: ActivityStaffBinding = DataBindingUtil.setContentView(this, com.bradenex.InformUs.R.layout.activity_staff)
        binding.staffViewModel = viewModel
        binding.staffViewModel?.setOnErrorMessageListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // viewModel is used only after super.onCreate returns, which is when it is expected to be
        // resolved.
        viewModel.setOnBusyCompletedListener(this)

        // The safety-event tab is shown by default, which also initialises selectedBottomBarTab
        // before any click listener can read it.
        selectSafetyEventFragment()

        findViewById<BottomNavigationView>(R.id.activity_staff_bottom_navigation)!!.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        findViewById<ImageView>(R.id.activity_staff_header_backarrow)!!.setOnClickListener { onBackArrowClick() }
    }

    private fun startStaffFragmentTransaction(fragment: Fragment) {
        // Each call replaces whatever fragment is in the container and is not added to the back
        // stack, so switching tabs discards the previous fragment's state; commit() schedules the
        // change rather than applying it at once.
        supportFragmentManager.beginTransaction().replace(findViewById<FrameLayout>(R.id.activity_staff_container)!!.id, fragment).commit()
    }

    fun setBottomNavBarVisibility(isVisible: Boolean) {
        if (isVisible) {
            findViewById<BottomNavigationView>(R.id.activity_staff_bottom_navigation)!!.visibility = View.VISIBLE
        } else {
            findViewById<BottomNavigationView>(R.id.activity_staff_bottom_navigation)!!.visibility = View.GONE
        }
    }

    private fun setHeaderTitle(title: String) {
        findViewById<TextView>(R.id.activity_staff_header_title)!!.text = title
    }

    fun setHeaderBackArrowVisibility(isVisible: Boolean) {
        if (isVisible) {
            findViewById<ImageView>(R.id.activity_staff_header_backarrow)!!.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.activity_staff_header_backarrow)!!.visibility = View.GONE
        }
    }

    fun setHeaderHomeVisibility(isVisible: Boolean) {
        if (isVisible) {
            findViewById<ImageView>(R.id.activity_staff_header_home)!!.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.activity_staff_header_home)!!.visibility = View.GONE
        }
    }

    private fun onBackArrowClick() {
        // Only the safety-event tab delegates back navigation, to its fragment's canGoBack; the
        // returned value is not used here.
        when (selectedBottomBarTab) {
            BottomTabConstant.SafetyEvent -> {
                safetyEventFragment.canGoBack()
            }
            else -> {
                // only the safety event tab handles going back
            }
        }
    }

    override fun onBusyCompleted() {
        // nothing to do here
    }

    override fun onErrorMessageReceived(errorMessage: String) {
    }

    /**
     * The Bottom Nav bar selected listener
     * to be attached programmatically
     * */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            // Returning true marks the tapped item as selected in the bottom bar.
            R.id.menu_staff_safety_event -> {
                selectSafetyEventFragment()
                return@OnNavigationItemSelectedListener true
            }
            R.id.menu_staff_more -> {
                selectMoreMenuFragment()
                return@OnNavigationItemSelectedListener true
            }
        }
        // Unknown menu ids return false, so the bar leaves its current selection unchanged.
        return@OnNavigationItemSelectedListener false
    }

    private fun selectSafetyEventFragment() {
        selectedBottomBarTab = BottomTabConstant.SafetyEvent
        setHeaderTitle(resources.getString(com.bradenex.InformUs.R.string.title_safety_event))
        // A fresh fragment is created on every selection, even when the same tab is tapped again,
        // and the field is overwritten to point at it.
        safetyEventFragment = SafetyEventFragment()
        startStaffFragmentTransaction(safetyEventFragment)
    }

    private fun selectMoreMenuFragment() {
        selectedBottomBarTab = BottomTabConstant.More
        setHeaderTitle(resources.getString(com.bradenex.InformUs.R.string.title_more))
        moreMenuFragment = MoreMenuFragment()
        startStaffFragmentTransaction(moreMenuFragment)
    }

    /**
     * super.onBackPressed is never called, so the system back key never finishes this activity;
     * while the back arrow is hidden, the key does nothing.
     */
    override fun onBackPressed() {
        // back navigation is handled manually; only acts while the back arrow is shown
        if (findViewById<ImageView>(R.id.activity_staff_header_backarrow)!!.visibility == View.VISIBLE) {
            onBackArrowClick()
        }
    }

}
