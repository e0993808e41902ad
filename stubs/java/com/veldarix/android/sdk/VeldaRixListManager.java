// Stand-in for the VeldaRix ad SDK (no registry serves it): the list manager reports items added
// to the user's list; with no ad service behind it, the report goes nowhere.
package com.veldarix.android.sdk;

public final class VeldaRixListManager {

    public static final VeldaRixListManager INSTANCE = new VeldaRixListManager();

    private VeldaRixListManager() {
    }

    public void itemAddedToList(String itemName) {
    }
}
