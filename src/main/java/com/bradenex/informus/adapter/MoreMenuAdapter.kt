/*
 * Binds a list of MoreMenuItem entries to rows of a more-menu list and returns one row view per
 * position. One row, recognised by its name matching the enable_fingerprint string, shows a switch
 * in place of its description. That switch reads and writes
 * AppSettings.shouldLogInWithFingerprint. Turning it on calls the listener supplied by the owner
 * of the adapter.
 */
package com.bradenex.informus.adapter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Switch
import android.widget.TextView

import com.bradenex.InformUs.R
import com.bradenex.informus.AppSettings
import com.bradenex.informus.extensions.inflate
import com.bradenex.informus.models.MoreMenuItem

class MoreMenuAdapter(private val menuItemList: List<MoreMenuItem>, private val showAlertDialogListener: () -> Unit) : BaseAdapter() {

    override fun getCount(): Int {
        return menuItemList.size
    }

    override fun getItem(position: Int): Any {
        return menuItemList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        // Inflates a new row on every call instead of reusing convertView. Returns null when
        // parent is null.
        val rowView: View? = parent?.inflate(R.layout.row_item_moremenu)
        val menuItem = menuItemList[position]
        // Rows whose name is empty keep the layout's default texts.
        if(rowView != null && menuItem.name.isNotEmpty()) {
            val itemName = rowView.findViewById<TextView>(com.bradenex.informus.R.id.item_moremenu_name)!!
            itemName.text = menuItem.name

            // The fingerprint row is recognised by its display text, so it depends on the item
            // name matching this resource string exactly.
            if(menuItem.name == rowView.resources.getString(R.string.enable_fingerprint)) {
                val description: TextView = rowView.findViewById<TextView>(com.bradenex.informus.R.id.item_moremenu_desc)!!
                description.visibility = View.GONE

                val switch: Switch = rowView.findViewById<Switch>(com.bradenex.informus.R.id.item_moremenu_switch)!!
                switch.visibility = View.VISIBLE

                // The checked state is set before the listener is attached, so restoring the saved
                // value does not trigger the dialog.
                switch.isChecked = AppSettings.shouldLogInWithFingerprint
                switch.setOnCheckedChangeListener { buttonView, isChecked ->
                    AppSettings.shouldLogInWithFingerprint = buttonView.isChecked

                    if(isChecked) {
                        showAlertDialogListener()
                    }
                }

            } else if(menuItem.description.isNotEmpty()) {
                // Non-fingerprint rows with an empty description keep the layout's default
                // description text.
                val description: TextView = rowView.findViewById<TextView>(com.bradenex.informus.R.id.item_moremenu_desc)!!
                description.text = menuItem.description
            }
        }

        return rowView
    }

}
