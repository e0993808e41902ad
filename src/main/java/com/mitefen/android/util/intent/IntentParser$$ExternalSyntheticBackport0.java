package com.mitefen.android.util.intent;

/**
 * A class to provide methods introduced in Java 8 in previous versions
 */
public final class IntentParser$$ExternalSyntheticBackport0 {
}
