/*
 * Drives a TrimmerBar, inflated from the player layout or built in code, by dispatching
 * MotionEvents straight to it and reading back child positions, label texts, visibilities and
 * listener calls. setUp lays out the layout before the bar is looked up, and touch and each setter
 * check idle the main looper afterwards, so every assertion sees a finished layout. The recorder
 * turns each callback into a string in calls, never cleared within a test, which assertCalls
 * compares in order against the whole history.
 */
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
        // Lets the first layout pass run so the bar already has its 320 px width when found.
        idle();
        bar = activity.findViewById(R.id.trimmer);
        bar.setOnTrimmerBarListener(recorder);
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, int x)
    {
        // Down and event times are 0 and y is fixed at 10; x is in the bar's own coordinates
        // because the event goes to the bar directly.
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

    private int centre(int id)
    {
        return (view(id).getLeft() + view(id).getRight()) / 2;
    }

    private void assertCalls(String... expected)
    {
        assertEquals(Arrays.asList(expected), calls);
    }

    /**
     * Points the bar field at placed so view and touch act on it; not VISIBLE accepts either
     * INVISIBLE or GONE. A press on the left end and a release mid-bar must bring no call at all.
     */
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

        // Setting it as the content view detaches the inflated bar, so from here only the bar
        // built in code is laid out.
        TrimmerBar inCode = new TrimmerBar(activity);
        inCode.setOnTrimmerBarListener(recorder);
        activity.setContentView(inCode);
        idle();
        assertEquals(320, inCode.getWidth());
        assertHiddenAndDeaf(inCode);
    }

    @Test
    public void setRangeShowsTheRange()
    {
        bar.setRange(2000, 8000, 10000);
        idle();
        assertEquals("00:02", text(R.id.startPosText));
        assertEquals("00:08", text(R.id.endPosText));
        assertEquals("00:02", text(R.id.currentPosText));
        assertEquals(View.VISIBLE, view(R.id.thumbsLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.progressLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.progressThumb).getVisibility());
        // on the drag scale, 296 * 2000 / 10000 = 59 and 296 * 8000 / 10000 = 236; the strip joins
        // their centres
        assertEquals(59, view(R.id.leftThumb).getLeft());
        assertEquals(236, view(R.id.rightThumb).getLeft());
        assertEquals(77, view(R.id.progressLayout).getLeft());
        assertEquals(242, view(R.id.progressLayout).getRight());
        // The marker sits at the left thumb's centre, 59 + 12, because the current position starts
        // at the range start.
        assertEquals(71, centre(R.id.progressThumb));
    }

    @Test
    public void draggingTheLeftThumbTrimsTheStart()
    {
        bar.setRange(0, 10000, 10000);
        // (5 - 12) is negative, so the press on the left thumb reports a start of 0.
        touch(MotionEvent.ACTION_DOWN, 5);
        assertEquals(View.VISIBLE, view(R.id.overlayText).getVisibility());
        touch(MotionEvent.ACTION_MOVE, 160);
        // left edge 160 - 12 = 148: 148 * 10000 / 296 = 5000
        assertEquals(148, view(R.id.leftThumb).getLeft());
        assertEquals("00:05", text(R.id.overlayText));
        touch(MotionEvent.ACTION_UP, 160);
        assertEquals(View.INVISIBLE, view(R.id.overlayText).getVisibility());
        assertCalls("start 0 false", "start 5000 false", "start 5000 true");
        assertEquals("00:05", text(R.id.startPosText));
    }

    @Test
    public void draggingTheRightThumbTrimsTheEnd()
    {
        bar.setRange(2000, 8000, 10000);
        // The right thumb spans 236 to 260, so 250 grabs it, and the press itself reports (250 -
        // 12) * 10000 / 296 = 8040, not the 8000 set.
        touch(MotionEvent.ACTION_DOWN, 250);
        touch(MotionEvent.ACTION_MOVE, 124);
        // left edge 124 - 12 = 112: 112 * 10000 / 296 = 3783
        assertEquals(112, view(R.id.rightThumb).getLeft());
        assertEquals("00:03", text(R.id.overlayText));
        touch(MotionEvent.ACTION_UP, 124);
        assertEquals(View.INVISIBLE, view(R.id.overlayText).getVisibility());
        assertCalls("end 8040 false", "end 3783 false", "end 3783 true");
        assertEquals("00:03", text(R.id.endPosText));
    }

    @Test
    public void touchingTheBarSeeks()
    {
        bar.setRange(2000, 8000, 10000);
        // A press between the thumbs seeks at once: (160 - 12) * 10000 / 296 = 5000, and the
        // marker centres on the finger.
        touch(MotionEvent.ACTION_DOWN, 160);
        assertEquals(160, centre(R.id.progressThumb));
        assertEquals("00:05", text(R.id.currentPosText));
        touch(MotionEvent.ACTION_MOVE, 197);
        touch(MotionEvent.ACTION_UP, 197);
        // (197 - 12) * 10000 / 296 = 6250
        assertCalls("position 5000 false", "position 6250 false", "position 6250 true");
        assertEquals(197, centre(R.id.progressThumb));
        assertEquals("00:06", text(R.id.currentPosText));
    }

    @Test
    public void setCurrentPositionMovesTheMarker()
    {
        bar.setRange(0, 10000, 10000);
        bar.setCurrentPosition(2500);
        idle();
        // 296 * 2500 / 10000 = 74 from the left edge, plus the half thumb of 12.
        assertEquals(12 + 74, centre(R.id.progressThumb));
        assertEquals("00:02", text(R.id.currentPosText));
    }

    @Test
    public void cancelHidesTheOverlayAndTellsNobody()
    {
        bar.setRange(0, 10000, 10000);
        touch(MotionEvent.ACTION_DOWN, 160);
        // Only the press is reported; the cancel at 200 adds no call, released or not.
        touch(MotionEvent.ACTION_CANCEL, 200);
        assertEquals(View.INVISIBLE, view(R.id.overlayText).getVisibility());
        assertCalls("position 5000 false");
    }

    @Test
    public void thumbsStayInsideTheBarAndNeverPassEachOther()
    {
        bar.setRange(0, 5000, 10000);
        touch(MotionEvent.ACTION_DOWN, 5);
        // Dragged to -50 the left thumb stays at 0 and reports 0 again.
        touch(MotionEvent.ACTION_MOVE, -50);
        assertEquals(0, view(R.id.leftThumb).getLeft());
        touch(MotionEvent.ACTION_UP, 300);
        // stops one thumb width left of the right thumb at 148: 148 - 24 = 124
        assertEquals(124, view(R.id.leftThumb).getLeft());

        bar.setRange(5000, 10000, 10000);
        // setRange moves the left thumb back to 148 for 5000, undoing the 124 left by the first
        // drag.
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_MOVE, 400);
        // The right thumb's left edge is held at 296 = 320 - 24, which maps to the full 10000.
        assertEquals(296, view(R.id.rightThumb).getLeft());
        touch(MotionEvent.ACTION_UP, 0);
        // stops one thumb width right of the left thumb at 148
        assertEquals(172, view(R.id.rightThumb).getLeft());
        // Each release reports the held edge: 124 * 10000 / 296 = 4189 and 172 * 10000 / 296 =
        // 5810; the press at 300 gives (300 - 12) * 10000 / 296 = 9729.
        assertCalls("start 0 false", "start 0 false", "start 4189 true",
                "end 9729 false", "end 10000 false", "end 5810 true");
    }

    @Test
    public void seekOutsideTheRangeIsHeldAtItsEnds()
    {
        bar.setRange(2000, 8000, 10000);
        // (20 - 12) * 10000 / 296 = 270 is before the start, so it is reported as 2000 and the
        // marker sits on the left thumb's centre, 59 + 12.
        touch(MotionEvent.ACTION_DOWN, 20);
        assertEquals(71, centre(R.id.progressThumb));
        // Likewise 300 maps past the end and is held at 8000, the right thumb's centre at 236 +
        // 12.
        touch(MotionEvent.ACTION_UP, 300);
        assertEquals(248, centre(R.id.progressThumb));
        assertCalls("position 2000 false", "position 8000 true");
    }

    @Test
    public void setCurrentPositionHoldsTheMarkerBetweenTheThumbCentres()
    {
        bar.setRange(2000, 8000, 10000);
        bar.setCurrentPosition(9000);
        idle();
        // The marker is held at the right thumb's centre while the label still shows the unheld
        // 9000.
        assertEquals(248, centre(R.id.progressThumb));
        assertEquals("00:09", text(R.id.currentPosText));
        bar.setCurrentPosition(0);
        idle();
        assertEquals(71, centre(R.id.progressThumb));
    }

    @Test
    public void thumbLabelsFollowTheThumbsWithNoListener()
    {
        // With no listener the thumbs still move and their labels still follow; the press at 310
        // lands on the right thumb at 296 to 320.
        bar.setOnTrimmerBarListener(null);
        bar.setRange(0, 10000, 10000);
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_UP, 160);
        touch(MotionEvent.ACTION_DOWN, 310);
        touch(MotionEvent.ACTION_UP, 197);
        assertEquals("00:05", text(R.id.startPosText));
        // (197 - 12) * 10000 / 296 = 6250, shown as 00:06.
        assertEquals("00:06", text(R.id.endPosText));
    }

}
