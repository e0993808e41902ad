/*
 * Lazily inflates a ViewStubCompat on the first read of value, using double-checked locking on a
 * volatile field, and passes the inflated view to afterInitialization while still holding the
 * lock.
 */
package com.mitefen.android.util.ui

import android.view.View
import androidx.appcompat.widget.ViewStubCompat
import java.io.Serializable

/**
 * The stub is obtained from initializer only when value is first read. When lock is null the
 * instance itself is used as the monitor, so callers can instead share one monitor across several
 * instances.
 */
class ViewStubLazyImpl<out T : View>(private val initializer: () -> ViewStubCompat,
                                         private val afterInitialization: (T) -> Unit,
                                         lock: Any? = null) : Lazy<T>, Serializable {
    @Volatile private var _value: Any? = UninitializedValue
    // final field is required to enable safe publication of constructed instance
    private val lock = lock ?: this

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UninitializedValue) {
                return _v1 as T
            }

            return synchronized(lock) {
                // Re-checks under the lock because another thread may have inflated the stub after
                // the first check; without this the stub would be inflated twice.
                val _v2 = _value
                if (_v2 !== UninitializedValue) {
                    _v2 as T
                } else {
                    // If initializer or inflate throws, _value stays the sentinel and the next
                    // read retries. If afterInitialization throws, the view is already stored and
                    // the callback does not run again.
                    _value = initializer().inflate() as T
                    afterInitialization(_value as T)
                    return@synchronized _value as T
                }
            }
        }


    override fun isInitialized(): Boolean = _value !== UninitializedValue
    /**
     * Reads value only when it is already set, so printing never triggers inflation.
     */
    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."
}
