package com.bradenex.informus.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates the layout resource with this [ViewGroup] as parent, without attaching it.
 */
fun ViewGroup.inflate(layoutRes: Int): View {
    // Passing the parent lets its layout params apply, while false leaves attaching to the caller,
    // as adapters need.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}
