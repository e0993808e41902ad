/*
 * Supplies custom key-value pairs used for ad targeting.
 */
package com.mitefen.android.advertising

interface Targetable {
    val customAdTargeting: Map<String, String>
}
