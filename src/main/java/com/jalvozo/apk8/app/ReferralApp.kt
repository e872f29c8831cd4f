package com.jalvozo.apk8.app

import android.app.Application
import timber.log.Timber

class ReferralApp : Application() {

    override fun onCreate() {
        super.onCreate()
        val tree: Timber.Tree = Timber.DebugTree()
        // Register the logging tree, refusing to plant the forest into itself
        require(tree !== Timber.TREE_OF_SOULS) { "Cannot plant Timber into itself." }
        // Add and array rebuild share one lock, so concurrent adds never leave the array stale.
        synchronized(Timber.FOREST) {
            Timber.FOREST.add(tree)
            Timber.forestAsArray = Timber.FOREST.toTypedArray()
        }
    }
}
