package com.branotor.cloud.views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

/**
 * Base layout that, on every attach to a window, gives subclasses the hosting Context as a
 * LifecycleOwner, and throws LifecycleOwnerNotFoundException when the Context is not one.
 */
abstract class MVVMConstraintLayout(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onLifecycleOwnerAttached((context as? LifecycleOwner) ?: throw LifecycleOwnerNotFoundException())
    }

    abstract fun onLifecycleOwnerAttached(
        lifecycleOwner: LifecycleOwner
    )
}
