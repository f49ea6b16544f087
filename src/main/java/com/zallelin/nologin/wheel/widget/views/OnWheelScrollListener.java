package com.zallelin.nologin.wheel.widget.views;

/**
 * Told when a WheelView starts moving under a drag or fling and when it has come to rest.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
