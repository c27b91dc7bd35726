/*
 * A SurfaceView that shrinks one of its measured dimensions to match the width:height ratio given
 * to setAspectRatio. Until both parts of the ratio are positive, it measures like a plain view.
 * setAspectRatio only stores the values, so a new ratio takes effect at the next measure pass.
 */
package com.torvino.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Utility surface view with ability to keep certain aspect ratio */
public class SurfaceViewKeepAspectRatio extends SurfaceView
{

    private int aspectWidth;
    private int aspectHeight;



    public SurfaceViewKeepAspectRatio(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SurfaceViewKeepAspectRatio(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SurfaceViewKeepAspectRatio(Context context)
    {
        super(context);
    }

    /** Sets the aspect ratio used to calculate layout */
    public void setAspectRatio(int width, int height)
    {
        aspectWidth = width;
        aspectHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = getDefaultSize(aspectWidth, widthMeasureSpec);
        int h = getDefaultSize(aspectHeight, heightMeasureSpec);
        if (aspectWidth > 0 && aspectHeight > 0)
        {
            // Cross-multiplying compares the two ratios without division. For example, 16:9 in a
            // 900x900 space gives 16*900 > 9*900, so the height drops to 9*900/16 = 506. Equal
            // products keep both sizes.
            if (aspectWidth * h > aspectHeight * w)
            {
                h = aspectHeight * w / aspectWidth;
            }
            else if (aspectWidth * h < aspectHeight * w)
            {
                w = aspectWidth * h / aspectHeight;
            }
        }
        setMeasuredDimension(w, h);
    }

}
