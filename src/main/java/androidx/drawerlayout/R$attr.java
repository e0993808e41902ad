/*
 * Holds integer resource IDs that code reads to look up drawer layout attributes.
 */
package androidx.drawerlayout;

public final class R$attr {

        public static final int drawerLayoutStyle = 2130969034;
        public static final int elevation = 2130969044;
    }
