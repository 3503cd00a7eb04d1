package com.bradenex.informus.di

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider

/**
 * This class is used by the dependency injection system to construct ViewModels for use by Android Lifecycle Components (e.g. Activities)
 */
class ViewModelFactory @Inject constructor(private val creators : Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>) : ViewModelProvider.Factory {

    /**
     * An exact key match is tried first. Otherwise the first registered subtype of modelClass is
     * used, and when several match, map iteration order decides which.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Find our ViewModel creator
        var creator: Provider<out ViewModel>? = creators[modelClass]
        if (creator == null) {
            // If this didn't work, loop through and find one that *is a subclass of* the requested class
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }

        // If we still don't have one this is bad news
        if (creator == null) {
            // Fail here when neither an exact nor a subtype registration exists.
            throw IllegalArgumentException("unknown model class $modelClass")
        }

        // Construct this ViewModel
        try {
            // The cast is unchecked because T is erased. Any exception thrown by the provider is
            // rethrown wrapped in a RuntimeException.
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

}
