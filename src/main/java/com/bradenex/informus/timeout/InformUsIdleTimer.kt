/*
 * Holds one shared inactivity countdown of five minutes with one-second ticks, created by the
 * first start call. Further starts are ignored while it counts down, cancel stops it, and reset
 * restarts the existing timer from the full duration.
 */
package com.bradenex.informus.timeout

import com.bradenex.informus.extensions.minutesToMilliSeconds

object InformUsIdleTimer {

    private var inactivityCountDownTimer: InactivityCountDownTimer? = null

    private var isCountingDown: Boolean = false

    private var countDownInMilliseconds: Long = 5.minutesToMilliSeconds()

    private val countDownIntervalInMilliseconds: Long = 1000

    fun startTimer() {
        if(isCountingDown) {
            return
        }

        if(!isCountingDown) {
            inactivityCountDownTimer = InactivityCountDownTimer(countDownInMilliseconds, countDownIntervalInMilliseconds)
            inactivityCountDownTimer?.start()
            isCountingDown = true
        }
    }

    fun cancelTimer() {
        if(inactivityCountDownTimer != null) {
            inactivityCountDownTimer?.cancel()
            isCountingDown = false
        }
    }

    /**
     * Does nothing until startTimer has created a timer. A restart always runs the whole five
     * minutes again, not the time that was left.
     */
    fun resetTimer() {
        if(inactivityCountDownTimer != null) {
            inactivityCountDownTimer?.cancel()
            inactivityCountDownTimer?.start()
            isCountingDown = true
        }
    }
}
