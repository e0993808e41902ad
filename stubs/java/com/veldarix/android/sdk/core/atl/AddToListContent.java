// Stand-in for the VeldaRix ad SDK (no registry serves it): the items an ad delivers to the app.
// The stand-in serves no ads, so nothing creates one outside tests.
package com.veldarix.android.sdk.core.atl;

import java.util.ArrayList;
import java.util.List;

public class AddToListContent {

    private final List<AddToListItem> items;

    public AddToListContent(List<AddToListItem> items) {
        this.items = new ArrayList<>(items);
    }

    public List<AddToListItem> getItems() {
        return items;
    }

    public void acknowledge() {
    }
}
