/*
 * Small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh), which no
 * registry here serves. Only the members the app calls are provided.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** Called when the user has pulled the layout down. */
    void onRefresh(RefreshLayout refreshLayout);
}
