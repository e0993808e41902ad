/*
 * Holds the adapter version string returned by getAdapterVersion.
 */
package com.admarvel.android.admarvelgreystripeadapter;

class Version {
    static String ADAPTER_VERSION = "2.3.2.3";
}
