// Stand-in for livefront Bridge (com.livefront:bridge is not served): the saver Bridge calls to
// write a target's state into a Bundle and to read it back.
package com.livefront.bridge;

import android.os.Bundle;

public interface SavedStateHandler {
    void saveInstanceState(Object target, Bundle state);

    void restoreInstanceState(Object target, Bundle state);
}
