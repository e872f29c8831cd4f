package com.jalvozo.apk8.app

import android.app.Application
import n6.Timber
import n6.a_2
import n6.c_2

class ReferralApp : Application() {

    override fun onCreate() {
        super.onCreate()
        val tree: c_2 = a_2()
        // Register the logging tree, refusing to plant the forest into itself
        require(tree !== Timber.a) { "Cannot plant Timber into itself." }
        // Add and array rebuild share one lock, so concurrent adds never leave the array stale.
        synchronized(Timber.b) {
            Timber.b.add(tree)
            Timber.c = Timber.b.toTypedArray()
        }
    }
}
