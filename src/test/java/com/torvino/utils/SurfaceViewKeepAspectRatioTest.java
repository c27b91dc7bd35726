/*
 * Lays SurfaceViewKeepAspectRatio out in a fixed 300x300 FrameLayout inside a freshly set-up
 * Activity and checks the size it settles on: with a ratio it keeps the whole of one side and
 * shrinks the other, and with a 0:0 ratio it takes the parent's full size.
 */
package com.torvino.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The view placed in a 300x300 parent of an Activity and laid out there */
@RunWith(RobolectricTestRunner.class)
public class SurfaceViewKeepAspectRatioTest
{

    private void assertLaidOut(int aspectWidth, int aspectHeight, int width, int height)
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceViewKeepAspectRatio surface = new SurfaceViewKeepAspectRatio(activity);
        surface.setAspectRatio(aspectWidth, aspectHeight);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(surface, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(parent);
        // Running the main looper lets the layout pass happen, so the sizes read below come from a
        // finished layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width, surface.getWidth());
        assertEquals(height, surface.getHeight());
    }

    @Test
    public void keepsTheRatioByShrinkingOneSide()
    {
        // 300 * 9 / 16 = 168.75, which the view lays out as 168.
        assertLaidOut(16, 9, 300, 168);
        assertLaidOut(9, 16, 168, 300);
    }

    @Test
    public void takesTheParentsSizesWithNoRatio()
    {
        assertLaidOut(0, 0, 300, 300);
    }

}
