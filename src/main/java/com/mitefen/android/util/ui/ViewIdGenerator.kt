package com.mitefen.android.util.ui

import java.util.concurrent.atomic.AtomicInteger

/**
 * Used to generate a view's ID
 * IDs are generated in the range 0x00ffffff(16,777,215) - 0x00000001(1)
 */
object ViewIdGenerator {
    @JvmField
    val NEXT_GENERATED_ID = AtomicInteger(1)

    /**
     * Generate an ID based on [NEXT_GENERATED_ID]
     */
    @JvmStatic
    fun generate(): Int {
        while (true) {
            val nextInt = NEXT_GENERATED_ID.get()
            val newInt = if (nextInt + 1 > 0x00ffffff) 0x00000001 else nextInt + 1
            // The CAS retries if another thread moved the counter first. At 0x00ffffff that value
            // is returned and the counter wraps to 1, so 0 is never returned.
            if (NEXT_GENERATED_ID.compareAndSet(nextInt, newInt)) return nextInt
        }
    }
}
