/*
 * Small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh), which no
 * registry here serves. Only the members the app calls are provided.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A layout the user pulls down to refresh its content.
 */
public interface RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refresh animation. */
    RefreshLayout finishRefresh();
}
