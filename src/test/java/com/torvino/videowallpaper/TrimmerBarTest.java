package com.torvino.videowallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bar laid out in an Activity as an app places it, touched with real MotionEvents. The screen is
 * 320 px wide at density 1 and the thumb 24 px, so thumbHalfWidth is 12 and a finger at x maps to
 * (x - 12) * duration / 296.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimmerBarTest
{

    private Activity activity;
    private TrimmerBar bar;
    private final List<String> calls = new ArrayList<>();
    private final TrimmerBarListener recorder = new TrimmerBarListener()
    {
        public void onStart(long pos, boolean controlReleased)
        {
            calls.add("start " + pos + " " + controlReleased);
        }

        public void onEnd(long pos, boolean controlReleased)
        {
            calls.add("end " + pos + " " + controlReleased);
        }

        public void onPosition(long pos, boolean controlReleased)
        {
            calls.add("position " + pos + " " + controlReleased);
        }
    };

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.player);
        idle();
        bar = (TrimmerBar) activity.findViewById(R.id.trimmer);
        bar.setOnTrimmerBarListener(recorder);
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, int x)
    {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, 10, 0);
        bar.dispatchTouchEvent(ev);
        ev.recycle();
        idle();
    }

    private View view(int id)
    {
        return bar.findViewById(id);
    }

    private String text(int id)
    {
        return ((TextView) view(id)).getText().toString();
    }

    private void assertCalls(String... expected)
    {
        assertEquals(Arrays.asList(expected), calls);
    }

    private void assertHiddenAndDeaf(TrimmerBar placed)
    {
        bar = placed;
        assertNotEquals(View.VISIBLE, view(R.id.thumbsLayout).getVisibility());
        assertNotEquals(View.VISIBLE, view(R.id.progressLayout).getVisibility());
        assertNotEquals(View.VISIBLE, view(R.id.progressThumb).getVisibility());
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_UP, 160);
        assertCalls();
    }

    @Test
    public void placedFromLayoutOrCodeShowsNothingAndIgnoresTouchesBeforeSetRange()
    {
        assertEquals(320, bar.getWidth());
        assertHiddenAndDeaf(bar);

        TrimmerBar inCode = new TrimmerBar(activity);
        inCode.setOnTrimmerBarListener(recorder);
        activity.setContentView(inCode);
        idle();
        assertEquals(320, inCode.getWidth());
        assertHiddenAndDeaf(inCode);
    }
}
