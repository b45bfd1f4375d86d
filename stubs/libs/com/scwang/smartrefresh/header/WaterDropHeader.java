/*
 * Small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh), which no
 * registry here serves. Only the members the app calls are provided.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The header Main gives its refresh layout. Here a plain view: SmartRefreshLayout draws the
 * pull indicator of androidx SwipeRefreshLayout instead.
 */
public class WaterDropHeader extends View implements RefreshHeader {

    public WaterDropHeader(Context context) {
        super(context);
    }
}
