/*
 * Shows the "More" menu as a list with three possible rows: app version, a fingerprint-login row
 * only when fingerprint hardware exists, and logout. onCreate reads the current user from the
 * application's component. onCreateView sends a screen-view analytics event and inflates the
 * layout. onViewCreated rebuilds the rows, attaches the adapter with the confirmation-dialog
 * listener, and handles row taps. The dialog either turns fingerprint login on or unchecks the
 * row's switch, and tapping the last row broadcasts a logout action.
 */
package com.bradenex.informus.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Switch

import com.afollestad.materialdialogs.MaterialDialog
import com.bradenex.InformUs.R
import com.bradenex.informus.AppSettings
import com.bradenex.informus.MainApplication
import com.bradenex.informus.adapter.MoreMenuAdapter
import com.bradenex.informus.extensions.sendGAScreenViewEvent
import com.bradenex.informus.getAppVersionName
import com.bradenex.informus.logging.ScreenNameMap
import com.bradenex.informus.models.MoreMenuItem
import com.bradenex.informus.models.authentication.IInformUsUser
import com.crashlytics.android.Crashlytics
import com.github.ajalt.reprint.core.Reprint

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 *
 */
class MoreMenuFragment : Fragment() {
    private lateinit var menuAdapter: MoreMenuAdapter
    private val menuItemList = ArrayList<MoreMenuItem>()
    lateinit var userInfo: IInformUsUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the application to be MainApplication, and a null activity makes the
        // cast fail rather than skip.
        userInfo = (activity?.application as MainApplication).informUsComponent.userManager.currentUser
    }

    /**
     * This is handed to MoreMenuAdapter in onViewCreated, and when no activity is attached,
     * calling it does nothing.
     */
    private var showAlertDialogListener: () -> Unit = {
        activity?.let {
            val title = getActivity()!!.getString(R.string.confirmation)
            val msg = getActivity()!!.getString(R.string.enable_fingerprint_switch_msg)

            // Because the dialog is not cancelable, only Ok or Cancel closes it, so one of the two
            // callbacks always runs.
            MaterialDialog.Builder(it)
                    .title(title)
                    .content(msg)
                    .positiveText("Ok")
                    .negativeText("Cancel")
                    .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                        // Allow logging in with fingerprint
                        AppSettings.shouldLogInWithFingerprint = true
                    })
                    .onNegative(MaterialDialog.SingleButtonCallback { dialog, which ->
                        // Change the current state of the fingerprint row's Switch (the second row) to False
                        view!!.findViewById<ListView>(com.bradenex.informus.R.id.moremenu_list)!!.getChildAt(1).findViewById<Switch>(com.bradenex.informus.R.id.item_moremenu_switch)!!.isChecked = false
                    })
                    .cancelable(false)
                    .show()

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val screenName = ScreenNameMap.getName(resources.getString(R.string.title_more))
        activity?.sendGAScreenViewEvent(screenName)

        return inflater.inflate(R.layout.fragment_more_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // menuItemList lives with the fragment, so a recreated view starts it again.
        menuItemList.clear()
        // The version row is always at index 0.
        val appVersion = MoreMenuItem(getString(R.string.version), getAppVersionName(activity))
        menuItemList.add(appVersion)

        // The list holds two or three rows depending on this check, and the logout test in the
        // click handler relies on that count.
        if (Reprint.isHardwarePresent())
        {
            val enableFingerprintItem = MoreMenuItem(getString(R.string.enable_fingerprint),"")
            menuItemList.add(enableFingerprintItem)
        }

        val logoutItem = MoreMenuItem(getString(R.string.logout), "")
        menuItemList.add(logoutItem)

        // The adapter takes this same list, and the fingerprint dialog's listener goes with it.
        menuAdapter = MoreMenuAdapter(menuItemList, showAlertDialogListener)
        getView()!!.findViewById<ListView>(com.bradenex.informus.R.id.moremenu_list)!!.adapter = menuAdapter
        getView()!!.findViewById<ListView>(com.bradenex.informus.R.id.moremenu_list)!!.setOnItemClickListener { parent, view, position, id ->
            var intent: Intent = Intent()
            // Logout is the last item: index 2 when there are three options, index 1 when there are two
            if ((parent.count == 3 && position == 2) || (parent.count == 2 && position == 1)) {
                // A logout tap writes a checkpoint to the log and to crash reports before
                // broadcasting.
                Timber.i("--Checkpoint:" + "Logout from the app")
                Crashlytics.log("--Checkpoint:" + "Logout from the app")
                Crashlytics.setString("last_checkpoint", "Logout from the app")
                // Receivers registered for this action carry out the logout, and this fragment
                // only sends the broadcast.
                intent.action = "com.bradenex.informus.logout"
                activity?.sendBroadcast(intent)
            }

        }

    }
}
