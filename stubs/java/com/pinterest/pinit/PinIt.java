// Stand-in for Pinterest's PinIt SDK (com.pinterest.pinit, a jar download that no registry serves):
// the one check the app calls. The Pinterest app is a share target that is not on this device, so
// the requirements are never met and the app hides its Pinterest button.
package com.pinterest.pinit;

public class PinIt {

    public static boolean meetsRequirements() {
        return false;
    }
}
