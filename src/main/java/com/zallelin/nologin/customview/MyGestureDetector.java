package com.zallelin.nologin.customview;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Gesture detector the chart views feed their touch events to; it reports scrolls and flings to
 * the chart's listener.
 */
public class MyGestureDetector extends GestureDetector {

    public MyGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }
}
