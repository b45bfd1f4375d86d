/*
 * Small stand-in for the JazzyListView library (com.twotoasters.jazzylistview), which no
 * registry here serves. Only the members the app calls are provided: a plain GridView that
 * keeps the transition effect it is given; the scroll animation itself is not rebuilt.
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class JazzyGridView extends GridView {
    private int transitionEffect;

    public JazzyGridView(Context context) {
        super(context);
    }

    public JazzyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JazzyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTransitionEffect(int transitionEffect) {
        this.transitionEffect = transitionEffect;
    }
}
