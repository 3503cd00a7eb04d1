/*
 * Shows a modal, non-cancelable spinner: a borderless, transparent dialog whose only content is an
 * ImageView playing a frame animation. The animation is read once in init, and its playback
 * follows the dialog's visibility: show starts it and dismiss stops it. Callers therefore only
 * need to show and dismiss the dialog.
 */
package com.bradenex.informus.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout

import com.bradenex.InformUs.R

class ProgressIndicatorDialog(context: Context) : Dialog(context) {

    private val animation: AnimationDrawable

    init {

        // The back key cannot cancel it, so it closes only through dismiss.
        setCancelable(false)
        setOnCancelListener(null)
        // Must run before addContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setTitle("")
        window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.attributes.run {
            gravity = Gravity.CENTER
        }
        window!!.setFeatureDrawableAlpha(Window.FEATURE_NO_TITLE, 0)

        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL

        val lp = TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT)

        val iv = ImageView(context)
        container.addView(iv, lp)

        addContentView(container, lp)

        iv.setBackgroundResource(R.drawable.progress_animation)
        // The drawable resource must be an animation list, or this cast fails while the dialog is
        // being constructed.
        animation = iv.background as AnimationDrawable
    }

    override fun show() {
        super.show()
        animation.start()
    }

    override fun dismiss() {
        super.dismiss()
        animation.stop()
    }

}
