/*
 * Builds a text drawable from dimension resources and checks its size, font size and text under
 * the xhdpi qualifier.
 */
package com.mitefen.android.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import com.mitefen.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The folder icon's text drawable takes its size and text size from the dimension resources the builder names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TextDrawableTest {

    @Test
    public void folderInitialHasTheBuildersSizes() {
        Context context = ApplicationProvider.getApplicationContext();
        Resources res = context.getResources();
        // Both sides use the same diameter resource, so the drawable should come out square.
        TextDrawable drawable = new TextDrawable.Builder(context)
                .widthRes(R.dimen.circular_image_diameter)
                .heightRes(R.dimen.circular_image_diameter)
                .toUpperCase()
                .bold()
                .fontSizeRes(R.dimen.folder_circular_icon_text_size)
                .build("s", Color.GRAY);

        // The width is compared with a fixed pixel count, which only matches the resource at the
        // xhdpi density set on the class. The height and font size are compared with the resources
        // themselves.
        assertEquals(80, drawable.getIntrinsicWidth());
        assertEquals(res.getDimensionPixelSize(R.dimen.circular_image_diameter), drawable.getIntrinsicHeight());
        assertEquals(res.getDimensionPixelSize(R.dimen.folder_circular_icon_text_size), drawable.getFontSize());
        // toUpperCase() turns the given "s" into "S".
        assertEquals("S", drawable.getText());
    }
}
