// Stand-in for Android-PullToRefresh (ILoadingLayout): the text shown in the pull header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
