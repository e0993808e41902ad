package com.mitefen.android.billing;

import android.os.Parcelable;

/**
 * Interface that all purchasable items must implement.
 */
public interface Purchasable extends Parcelable {
}
