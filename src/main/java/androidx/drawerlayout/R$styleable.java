/*
 * The one-entry DrawerLayout array holds the same ID as R$attr.elevation, and
 * DrawerLayout_elevation is that entry's index, 0.
 */
package androidx.drawerlayout;

public final class R$styleable {

        public static final int DrawerLayout_elevation = 0;
        public static final int[] DrawerLayout = {
            2130969044
        };
    }
