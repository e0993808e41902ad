/*
 * Implements a Lazy whose cached value can be dropped or replaced. Reads use double-checked
 * locking on a volatile field, with UninitializedValue as the empty marker. After invalidate() the
 * next read of value runs the initializer again under the lock. setValue stores a value directly,
 * so no initializer call happens until the next invalidate.
 */
package com.mitefen.android.util.kotlin

import java.io.Serializable
import kotlin.reflect.KProperty

internal class InvalidatableLazyImpl<T>(private val initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {

    fun invalidate() {
        _value = UninitializedValue
    }

    @Volatile private var _value: Any? = UninitializedValue
    private val lock = lock ?: this

    operator fun setValue(any: Any, property: KProperty<*>, value: T) {
        _value = value
    }

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            // The second check inside the lock makes concurrent first readers run the initializer
            // only once.
            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer()
                    _value = typedValue
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UninitializedValue

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
