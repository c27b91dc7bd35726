/*
 * Shows a trim-range selector: two draggable thumbs mark a start and an end time, and a marker
 * shows the current time. Times from 0 to duration map linearly onto the view width minus one
 * thumb width. setRange must run after layout to place the views and enable touch handling. Each
 * gesture goes through setThumbPosition, which works in pixels and moves the overlay, then through
 * dispatchDragState, which turns pixels into times and reports them via notifyStart, notifyEnd or
 * notifyPosition. Views are moved by editing cached LayoutParams and reassigning them.
 */
package com.torvino.videowallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** This control displays a video trimmer bar as a set of text views and images */
public class TrimmerBar extends LinearLayout
{

    private ImageView leftThumb;
    private ImageView rightThumb;
    private ImageView progressThumb;
    private TextView currentPosText;
    private TextView startPosText;
    private TextView endPosText;
    private TextView overlayText;
    private RelativeLayout thumbsLayout;
    private RelativeLayout progressLayout;
    private FrameLayout.LayoutParams progressThumbParams;
    private RelativeLayout.LayoutParams overlayTextParams;
    private RelativeLayout.LayoutParams progressLayoutParams;
    private RelativeLayout.LayoutParams leftThumbParams;
    private RelativeLayout.LayoutParams rightThumbParams;
    private TrimmerBarListener listener;

    private long duration;
    private long startTime;
    private long endTime;
    private long currentTime;
    /**
     * Left margins of the thumbs in pixels; each thumb's centre lies thumbHalfWidth further right.
     */
    private long leftThumbPos;
    private long rightThumbPos;
    private long progressPos;
    /**
     * 0 while seeking the current position, 1 while dragging the left thumb, 2 while dragging the
     * right thumb; chosen on ACTION_DOWN.
     */
    private long pressedThumb;
    /**
     * Both thumbs are treated as 2 * thumbHalfWidth wide, so the time track spans getWidth() - 2 *
     * thumbHalfWidth pixels.
     */
    private long thumbHalfWidth;
    private boolean initialized = false;

    public TrimmerBar(Context context)
    {
        super(context);
        init(context);
    }

    public TrimmerBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        duration = 0;
        startTime = 0;
        endTime = 0;
        currentTime = 0;
        progressPos = 0;
        pressedThumb = 0;
        thumbHalfWidth = 0;
        leftThumbPos = 0;
        rightThumbPos = 0;
        // Inflates with this as root, so the children attach here. The LayoutParams cached below
        // are edited later and reassigned to trigger relayout.
        View v = LayoutInflater.from(context).inflate(
                R.layout.trimmer_bar, this);
        thumbsLayout = v.findViewById(R.id.thumbsLayout);
        progressLayout = v.findViewById(R.id.progressLayout);
        progressLayoutParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
        currentPosText = v.findViewById(R.id.currentPosText);
        startPosText = v.findViewById(R.id.startPosText);
        endPosText = v.findViewById(R.id.endPosText);
        progressThumb = v.findViewById(R.id.progressThumb);
        progressThumbParams = (FrameLayout.LayoutParams) progressThumb.getLayoutParams();
        leftThumb = v.findViewById(R.id.leftThumb);
        leftThumbParams = (RelativeLayout.LayoutParams) leftThumb.getLayoutParams();
        rightThumb = v.findViewById(R.id.rightThumb);
        rightThumbParams = (RelativeLayout.LayoutParams) rightThumb.getLayoutParams();
        overlayText = v.findViewById(R.id.overlayText);
        overlayTextParams = (RelativeLayout.LayoutParams) overlayText.getLayoutParams();
    }

    /** Initializes the trimmer bar with the required range */
    public void setRange(long start, long end, long total)
    {
        this.duration = total;
        this.startTime = start;
        this.currentTime = start;
        this.endTime = end;
        this.currentPosText.setText(TimeFormatter.format(this.currentTime));
        this.startPosText.setText(TimeFormatter.format(this.startTime));
        this.endPosText.setText(TimeFormatter.format(this.endTime));
        // Both thumb positions map time linearly onto the track. For example, a 1000 px view with
        // a 40 px thumb drawable gives a half width of 20 and a 960 px track, so start 10000 of
        // total 60000 gives a left margin of 960 * 10000 / 60000 = 160.
        thumbHalfWidth = leftThumb.getDrawable().getIntrinsicWidth() / 2;
        // getWidth() is 0 before layout, which would misplace every thumb; total must be
        // non-zero or this divides by zero.
        leftThumbPos = (getWidth() - 2 * thumbHalfWidth) * start / total;
        rightThumbPos = (getWidth() - 2 * thumbHalfWidth) * end / total;
        progressPos = thumbHalfWidth;
        leftThumbParams.leftMargin = (int) leftThumbPos;
        rightThumbParams.leftMargin = (int) rightThumbPos;
        // The progress strip spans between the thumbs. With half 20, leftThumbPos 160 and
        // rightThumbPos 800, its margins are 190 on the left and 1000 - 810 = 190 on the right.
        progressLayoutParams.leftMargin = (int) (leftThumbPos + thumbHalfWidth + thumbHalfWidth / 2);
        progressLayoutParams.rightMargin = (int) (getWidth() - (rightThumbPos + thumbHalfWidth / 2));
        // Runs before the thumbs' params are reassigned, but its clamp reads the already updated
        // leftThumbPos and rightThumbPos fields.
        setCurrentPosition(currentTime);
        leftThumb.setLayoutParams(leftThumbParams);
        rightThumb.setLayoutParams(rightThumbParams);
        progressLayout.setLayoutParams(progressLayoutParams);
        overlayText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        thumbsLayout.setVisibility(VISIBLE);
        progressLayout.setVisibility(VISIBLE);
        progressThumb.setVisibility(VISIBLE);
        // Only after this does onTouchEvent act on gestures.
        initialized = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Events that arrive before setRange are consumed but do nothing, since the pixel fields
        // are not yet set.
        if(!initialized)
        {
            return true;
        }
        int x = (int)ev.getX();
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The left thumb is tested first, so it wins where the two hit areas overlap. A
                // touch on neither thumb seeks the current position.
                pressedThumb = 0;
                // Check if we are touching the thumbs
                if (x >= leftThumbPos && x <= leftThumbPos + thumbHalfWidth
                        * 2)
                    pressedThumb = 1;
                else if (x >= rightThumbPos && x <= rightThumbPos
                        + thumbHalfWidth * 2)
                    pressedThumb = 2;

                // Change thumb position
                setThumbPosition(x);

                // Update labels
                dispatchDragState(false);
                overlayText.setVisibility(View.VISIBLE);
                break;

            case MotionEvent.ACTION_UP:

                // Passing true lets the listener tell the release apart from intermediate drag
                // updates.
                setThumbPosition(x);
                dispatchDragState(true);
                pressedThumb = 0;
                overlayText.setVisibility(View.INVISIBLE);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the drag without dispatching, so the listener gets no released
                // notification for this gesture.
                pressedThumb = 0;
                overlayText.setVisibility(View.INVISIBLE);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                setThumbPosition(x);
                dispatchDragState(false);
                // Stops an enclosing parent from taking over the gesture in mid-drag.
                disallowParentIntercept(this);
                invalidate();
                break;
        }
        return true;
    }

    /** Changes the required thumb position */
    private void setThumbPosition(long x)
    {
        // The left thumb is clamped between 0 and touching the right thumb; otherwise it is
        // centred under the finger.
        if (pressedThumb == 1)
        {
            if (x < thumbHalfWidth)
            {
                leftThumbPos = 0;
            }
            else if (x + thumbHalfWidth >= rightThumbPos)
            {
                leftThumbPos = rightThumbPos - 2 * thumbHalfWidth;
            }
            else
            {
                leftThumbPos = x - thumbHalfWidth;
            }
            leftThumbParams.leftMargin = (int) leftThumbPos;
            leftThumb.setLayoutParams(leftThumbParams);
            updateOverlay(leftThumbPos + thumbHalfWidth);
        }
        else if (pressedThumb == 2)
        {
            // The right thumb is clamped to the track end and kept at least one thumb width to the
            // right of the left thumb.
            if (x > getWidth() - thumbHalfWidth)
            {
                rightThumbPos = getWidth() - 2 * thumbHalfWidth;
            }
            else if (x - 2 * thumbHalfWidth <= leftThumbPos + thumbHalfWidth)
            {
                rightThumbPos = leftThumbPos + 2 * thumbHalfWidth;
            }
            else
            {
                rightThumbPos = x - thumbHalfWidth;
            }
            rightThumbParams.leftMargin = (int) rightThumbPos;
            rightThumb.setLayoutParams(rightThumbParams);
            updateOverlay(rightThumbPos + thumbHalfWidth);
        }
        else
        {
            // Not clamped here; dispatchDragState limits it to [startTime, endTime]. For example,
            // x 500 on a 960 px track with duration 60000 gives (500 - 20) * 60000 / 960 = 30000.
            currentTime = ((x - thumbHalfWidth) * duration)
                    / (getWidth() - 2 * thumbHalfWidth);
            updateOverlay(x);
        }
        // The strip margins are recomputed after every move, using the same formula as setRange.
        progressLayoutParams.leftMargin = (int) (leftThumbPos + thumbHalfWidth + thumbHalfWidth / 2);
        progressLayoutParams.rightMargin = (int) (getWidth() - (rightThumbPos + thumbHalfWidth / 2));
        progressLayout.setLayoutParams(progressLayoutParams);
    }

    /** Notifies the listener about the new state */
    private void dispatchDragState(boolean controlReleased)
    {
        if (pressedThumb == 1)
        {
            // Converts pixels back to time with integer division, so stored times can differ
            // slightly from those passed to setRange. For example, leftThumbPos 160 gives 160 *
            // 60000 / 960 = 10000.
            startTime = (leftThumbPos * duration)
                    / (getWidth() - 2 * thumbHalfWidth);
            notifyStart(startTime, controlReleased);
        }
        else if (pressedThumb == 2)
        {
            endTime = (rightThumbPos * duration)
                    / (getWidth() - 2 * thumbHalfWidth);
            notifyEnd(endTime, controlReleased);
        }
        else
        {
            // Seeking is limited to the trimmed range before the listener and the marker are
            // updated.
            if (currentTime < startTime)
                currentTime = startTime;
            else if (currentTime > endTime)
                currentTime = endTime;
            notifyPosition(currentTime, controlReleased);
            setCurrentPosition(currentTime);
        }
    }

    private void disallowParentIntercept(View v)
    {
        if (v.getParent() != null)
            v.getParent().requestDisallowInterceptTouchEvent(true);
    }

    public void setOnTrimmerBarListener(TrimmerBarListener listener)
    {
        this.listener = listener;
    }

    /** Changes the current position marker and text */
    public void setCurrentPosition(long pos)
    {
        // Maps pos to the marker's centre pixel and clamps it between the thumb centres; duration
        // must be non-zero. With half 20, a 960 px track and duration 60000, pos 30000 gives 20 +
        // 480 = 500.
        progressPos = thumbHalfWidth + ((getWidth() - 2 * thumbHalfWidth) * pos)
                / duration;
        if (progressPos < leftThumbPos + thumbHalfWidth)
            progressPos = leftThumbPos + thumbHalfWidth;
        else if (progressPos > rightThumbPos + thumbHalfWidth)
            progressPos = rightThumbPos + thumbHalfWidth;
        // Subtracting half the marker's own width centres it; that width is 0 until the marker has
        // been laid out.
        progressThumbParams.leftMargin = (int) progressPos
                - progressThumb.getWidth() / 2;
        progressThumb.setLayoutParams(progressThumbParams);
        currentPosText.setText(TimeFormatter.format(pos));
    }

    /** Moves and changes the overlay text */
    private void updateOverlay(long pos)
    {
        // Centres the overlay on pos but keeps it fully inside this view at either edge.
        if (pos < overlayText.getWidth() / 2)
        {
            overlayTextParams.leftMargin = 0;
        }
        else if (pos > this.getWidth() - overlayText.getWidth() / 2)
        {
            overlayTextParams.leftMargin = this.getWidth()
                    - overlayText.getWidth();
        }
        else
        {
            overlayTextParams.leftMargin = (int) pos - overlayText.getWidth()
                    / 2;
        }
        // Inverts the pixel-to-time mapping for the label and clamps it to the trimmed range. For
        // a thumb, pos is its centre, so this matches the mapping of the thumb's left margin in
        // dispatchDragState.
        long txtTime = ((pos - thumbHalfWidth) * duration)
                / (getWidth() - 2 * thumbHalfWidth);
        if (txtTime < startTime)
            txtTime = startTime;
        else if (txtTime > endTime)
            txtTime = endTime;
        overlayText.setText(TimeFormatter.format(txtTime));
        overlayText.setLayoutParams(overlayTextParams);
    }

    public void notifyStart(long pos, boolean controlReleased)
    {
        // The label shows the startTime field, not pos; dispatchDragState sets that field first,
        // so the two agree.
        startPosText.setText(TimeFormatter.format(startTime));
        if (listener != null)
        {
            listener.onStart(pos, controlReleased);
        }
    }

    public void notifyEnd(long pos, boolean controlReleased)
    {
        // The label shows the endTime field, which dispatchDragState sets before calling.
        endPosText.setText(TimeFormatter.format(endTime));
        if (listener != null)
        {
            listener.onEnd(pos, controlReleased);
        }
    }

    public void notifyPosition(long pos, boolean controlReleased)
    {
        // No label changes here; in dispatchDragState, setCurrentPosition updates the position
        // text right after this call.
        if (listener != null)
        {
            listener.onPosition(pos, controlReleased);
        }
    }

}
