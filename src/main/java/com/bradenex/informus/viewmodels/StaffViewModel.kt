/*
 * Extends BaseViewModel, keeping the injected app resources privately and declaring nothing else.
 */
package com.bradenex.informus.viewmodels

import com.bradenex.informus.app.IInformUsResources

class StaffViewModel(private val appResources: IInformUsResources) : BaseViewModel() {
}
