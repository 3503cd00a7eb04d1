/*
 * Gives view models a busy flag, a title field, listener slots, error logging and dialogs the user
 * cannot dismiss without pressing a button. Listeners are set through the setters and kept in
 * lateinit fields, so subclasses must not read them before a setter has run. Dialogs open on the
 * application's current activity, and only when that activity passes the validity check.
 */
package com.bradenex.informus.viewmodels

import android.app.Activity
import android.arch.lifecycle.ViewModel
import android.databinding.ObservableBoolean
import android.databinding.ObservableField

import com.afollestad.materialdialogs.MaterialDialog
import com.bradenex.InformUs.R
import com.bradenex.informus.MainApplication
import com.bradenex.informus.extensions.isValid

import timber.log.Timber

abstract class BaseViewModel(val isBusy: ObservableBoolean = ObservableBoolean(false),
                    private val title: ObservableField<String> = ObservableField("")) : ViewModel() {

    /**
     * Reading this before setOnErrorMessageListener throws UninitializedPropertyAccessException.
     */
    protected lateinit var errorMessageListener: IErrorMessageListener

    protected lateinit var busyCompletedListener: IBusyCompleted

    /***
     * Set the Error Message Listener
     */
    fun setOnErrorMessageListener(listener: IErrorMessageListener) {
        errorMessageListener = listener
    }

    /***
     * Set the Busy Completed Listener
     */
    fun setOnBusyCompletedListener(listener: IBusyCompleted) {
        busyCompletedListener = listener
    }

    /***
     * Handle Error and Log
     */
    protected fun handleOnError(error: Throwable): Unit {
        // With no planted Timber tree, the error is dropped without a stack trace or a log line.
        if (Timber.treeCount() > 0) {
            error.printStackTrace()
            Timber.e("handleOnError:${error.message}")
        }
    }

    /***
     * Show Alert Dialog
     */
    protected fun showAlertDialog(title: String, message: String, okayButtonText: String = "Okay", onPositiveClick: () -> Unit = {}) {
        if (MainApplication.currentActivity.isValid()) {
            // With cancelable false the user must press the button. The click arguments are
            // ignored, and only the given callback runs.
            MaterialDialog.Builder(MainApplication.currentActivity as Activity).title(title).content(message).positiveText(okayButtonText).onPositive { dialog, which ->
                onPositiveClick()
            }.cancelable(false).show()
        }
    }

    /***
     * Show Alert Dialog
     */
    protected fun showAlertDialog(title: String, message: String, positiveButtonText: String, negativeButtonText: String, onPositiveClick: () -> Unit, onNegativeClick: () -> Unit) {
        if (MainApplication.currentActivity.isValid()) {
            // The negative button text uses the red color resource. Back press and outside taps
            // cannot close this dialog either.
            MaterialDialog.Builder(MainApplication.currentActivity as Activity).title(title).content(message).positiveText(positiveButtonText).negativeText(negativeButtonText).negativeColorRes(R.color.red_color).onPositive { dialog, which ->
                onPositiveClick()
            }.onNegative { dialog, which ->
                onNegativeClick()
            }.cancelable(false).show()
        }
    }

    /***
     * Error Message Listener
     */
    interface IErrorMessageListener {
        fun onErrorMessageReceived(errorMessage: String)
    }

    /***
     * Busy Completed Listener
     */
    interface IBusyCompleted {
        fun onBusyCompleted()
    }
}
