package com.torvino.videowallpaper;

/** Receives the times chosen on a TrimmerBar, in milliseconds */
public interface TrimmerBarListener
{

    /** The start thumb moved; controlReleased is true once the finger is lifted */
    void onStart(long pos, boolean controlReleased);

    /** The end thumb moved; controlReleased is true once the finger is lifted */
    void onEnd(long pos, boolean controlReleased);

    /** The bar was touched or dragged to seek; controlReleased is true once the finger is lifted */
    void onPosition(long pos, boolean controlReleased);

}
