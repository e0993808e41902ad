/*
 * Checks Utils' dp-to-pixel conversion and its tablet test on two configured displays: an xhdpi
 * phone, and an mdpi screen at least 600dp wide.
 */
package com.mitefen.android.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The conversions screens size their grids and sheets by: dp to pixels on the display's density, and the tablet switch. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void phoneConvertsDpByItsDensity() {
        Context context = ApplicationProvider.getApplicationContext();
        // xhdpi scales by 2, so 56dp is 112 px; 1.4dp is 2.8 px and comes back as 3, so the result
        // is not truncated.
        assertEquals(112, Utils.convertDpToPixel(context, 56));
        assertEquals(3, Utils.convertDpToPixel(context, 1.4f));
        assertFalse(Utils.isTablet(context));
        // The toolbar height, read without a context, matches 56dp at this density.
        assertEquals(112, Utils.getToolbarHeight());
    }

    @Test
    @Config(qualifiers = "sw600dp-mdpi")
    public void tabletConvertsOneToOne() {
        Context context = ApplicationProvider.getApplicationContext();
        // mdpi scales by 1, so 56dp stays 56 px.
        assertEquals(56, Utils.convertDpToPixel(context, 56f));
        assertTrue(Utils.isTablet(context));
    }
}
