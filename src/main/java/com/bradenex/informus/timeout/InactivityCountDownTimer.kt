/*
 * Counts down once and, when time runs out, broadcasts the logout action through the application
 * instance; ticks are ignored.
 */
package com.bradenex.informus.timeout

import android.content.Intent
import android.os.CountDownTimer

import com.bradenex.informus.MainApplication

class InactivityCountDownTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        //logout
        val intent = Intent()
        intent.action = "com.bradenex.informus.logout"
        MainApplication.instance.sendBroadcast(intent)
    }

    override fun onTick(millisUntilFinished: Long) {
        //do nothing
    }
}
