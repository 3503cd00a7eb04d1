/*
 * Shows one of three fragments in a single container, switched by the bottom navigation bar, under
 * a shared header whose title, back arrow, home icon and bar visibility are set through public
 * setters. Each tab selection records the active tab in selectedBottomBarTab, sets the header
 * title and replaces the container with a newly created fragment, so a tab never keeps its
 * previous fragment instance. Back presses and the header arrow are forwarded to the active tab's
 * fragment through canGoBack, and back presses only while the arrow is visible.
 */
package com.bradenex.informus.activities

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.View

import com.bradenex.informus.MainApplication
import com.bradenex.informus.R
import com.bradenex.informus.constants.BottomTabConstant
import com.bradenex.informus.databinding.ActivityPhysicianBinding
import com.bradenex.informus.fragments.MoreMenuFragment
import com.bradenex.informus.fragments.PhysicianCaseFragment
import com.bradenex.informus.fragments.SafetyEventFragment
import com.bradenex.informus.viewmodels.BaseViewModel
import com.bradenex.informus.viewmodels.PhysicianViewModel

import kotlinx.android.synthetic.main.activity_physician.*

/**
 * Hosts PhysicianCaseFragment, SafetyEventFragment and MoreMenuFragment behind a bottom navigation bar.
 */
class PhysicianActivity : BaseActivity<PhysicianViewModel>(),
        BaseViewModel.IBusyCompleted, BaseViewModel.IErrorMessageListener {

    // The select methods always set this together with the matching fragment field, so
    // onBackArrowClick only reads a lateinit fragment that has been assigned.
    private lateinit var selectedBottomBarTab: BottomTabConstant

    // Each is replaced by a new instance whenever its tab is selected; only the latest one
    // receives back-navigation calls.
    private lateinit var physicianCaseFragment: PhysicianCaseFragment
    private lateinit var safetyEventFragment: SafetyEventFragment
    private lateinit var moreMenuFragment: MoreMenuFragment

    override fun resolveComponent() {
        (application as MainApplication).informUsComponent.inject(this@PhysicianActivity)
    }

    override fun resolveViewModel() {
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PhysicianViewModel::class.java)
    }

    override fun bindViewModel(viewModel: PhysicianViewModel) {
        val binding = DataBindingUtil.setContentView<ActivityPhysicianBinding>(this@PhysicianActivity, com.bradenex.InformUs.R.layout.activity_physician)
        binding.physicianViewModel = viewModel
        binding.physicianViewModel?.setOnErrorMessageListener(this@PhysicianActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setOnBusyCompletedListener(this@PhysicianActivity)
        // Must run before the listener is attached and before any back press, because it gives
        // selectedBottomBarTab and physicianCaseFragment their first values.
        selectPhysicianCaseFragment() // default selected tab.
        activity_physician_bottom_navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        activity_physician_header_backarrow.setOnClickListener { onBackArrowClick() }
    }

    private fun startPhysicianFragmentTransaction(fragment: Fragment) {
        // replace removes whatever fragment the container holds, and the transaction is not added
        // to the back stack, so the system back button does not undo tab switches.
        supportFragmentManager.beginTransaction()
                .replace(activity_physician_container.id, fragment)
                .commit()
    }

    private fun selectPhysicianCaseFragment() {
        selectedBottomBarTab = BottomTabConstant.CaseSelection
        setHeaderTitle(resources.getString(com.bradenex.InformUs.R.string.title_case_list))
        physicianCaseFragment = PhysicianCaseFragment()
        startPhysicianFragmentTransaction(physicianCaseFragment)
    }

    private fun selectStaffCaseFragment() {
        selectedBottomBarTab = BottomTabConstant.SafetyEvent
        setHeaderTitle(resources.getString(com.bradenex.InformUs.R.string.menu_safety_event))
        safetyEventFragment = SafetyEventFragment()
        startPhysicianFragmentTransaction(safetyEventFragment)
    }

    private fun selectMoreMenuFragment() {
        selectedBottomBarTab = BottomTabConstant.More
        setHeaderTitle(resources.getString(com.bradenex.InformUs.R.string.title_more))
        moreMenuFragment = MoreMenuFragment()
        startPhysicianFragmentTransaction(moreMenuFragment)
    }

    // Bottom Bar onItemSelected Listener
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.menu_physician_case_list -> {
                selectPhysicianCaseFragment()
                return@OnNavigationItemSelectedListener true
            }
            // The staff case list item opens SafetyEventFragment and records the SafetyEvent tab,
            // which is the second tab onBackArrowClick forwards to.
            R.id.menu_staff_case_list ->{
                selectStaffCaseFragment()
                return@OnNavigationItemSelectedListener true
            }
            R.id.menu_physician_more -> {
                selectMoreMenuFragment()
                return@OnNavigationItemSelectedListener true
            }
        }
        // Reached only for an item id not handled above; returning false leaves the bar's
        // selection unchanged, while each handled branch returns true so the tapped item is shown
        // as selected.
        false
    }

    // A false flag uses GONE rather than INVISIBLE, so the hidden bar gives up its layout space;
    // the header setters below follow the same pattern.
    fun setBottomNavBarVisibility(isVisible: Boolean) {
        if (isVisible)
            activity_physician_bottom_navigation.visibility = View.VISIBLE
        else activity_physician_bottom_navigation.visibility = View.GONE
    }

    fun setHeaderTitle(title: String) {
        activity_physician_header_title.text = title
    }

    fun setHeaderBackArrowVisibility(isVisible: Boolean) {
        if (isVisible)
            activity_physician_header_backarrow.visibility = View.VISIBLE
        else activity_physician_header_backarrow.visibility = View.GONE
    }

    fun setHeaderHomeVisibility(isVisible: Boolean) {
        if (isVisible)
            activity_physician_header_home.visibility = View.VISIBLE
        else activity_physician_header_home.visibility = View.GONE
    }

    // Back navigation is delegated to the fragment of the active tab. On the More tab nothing
    // happens because no branch handles it.
    private fun onBackArrowClick() {
        if (selectedBottomBarTab == BottomTabConstant.CaseSelection){
            physicianCaseFragment.canGoBack()
        }else if (selectedBottomBarTab == BottomTabConstant.SafetyEvent){
            safetyEventFragment.canGoBack()
        }
    }

    override fun onBackPressed() {
        // Back is handled only while the header arrow is visible; otherwise the press is consumed
        // without calling super, so the activity stays open.
        if (activity_physician_header_backarrow.visibility == View.VISIBLE)
            onBackArrowClick()
    }

    override fun onBusyCompleted() {

    }

    override fun onErrorMessageReceived(errorMessage: String) {

    }
}
