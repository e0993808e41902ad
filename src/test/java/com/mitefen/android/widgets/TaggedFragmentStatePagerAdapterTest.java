/*
 * Checks that the pager holds only the pages within one step of the current page, each as a
 * fragment under its adapter tag, and drops the others when the current page moves. The pager is
 * measured and the main looper idled before each round of assertions, so that pages exist and
 * their fragment transactions have run.
 */
package com.mitefen.android.widgets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pager adds each page's fragment under the adapter's tag for that page, and removes it when the page leaves. */
@RunWith(RobolectricTestRunner.class)
public class TaggedFragmentStatePagerAdapterTest {

    /**
     * Three pages tagged "Tab0" to "Tab2"; getItem makes a new fragment on every call, so getting
     * the same instance back means an existing fragment was reused.
     */
    static class TabsAdapter extends TaggedFragmentStatePagerAdapter {
        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new Fragment();
        }

        @Override
        public String getTag(int position) {
            return "Tab" + position;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Test
    public void pagesAreFoundByTheirTagsWhileShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        // With a limit of 1 and page 0 current, only pages 0 and 1 should be created, which is why
        // "Tab2" is expected to be absent.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new TabsAdapter(activity.getSupportFragmentManager()));
        // ViewPager creates its pages when it is measured, so it is given a fixed 480 by 800 pixel
        // size here.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        shadowOf(Looper.getMainLooper()).idle();

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment first = fm.findFragmentByTag("Tab0");
        assertNotNull(first);
        assertNotNull(fm.findFragmentByTag("Tab1"));
        assertNull(fm.findFragmentByTag("Tab2"));
        // Asking again for page 0 must return the fragment already added under "Tab0", not a new
        // one from getItem.
        assertSame(first, pager.getAdapter().instantiateItem(pager, 0));

        // Jumping straight to page 2 keeps pages 1 and 2 within the limit, so page 0's fragment
        // must be removed.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(fm.findFragmentByTag("Tab0"));
        assertNotNull(fm.findFragmentByTag("Tab1"));
        assertNotNull(fm.findFragmentByTag("Tab2"));
    }
}
