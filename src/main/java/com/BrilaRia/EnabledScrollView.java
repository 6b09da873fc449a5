/*
 * A ScrollView whose onInterceptTouchEvent always returns false, so touches that begin on a child
 * are passed to that child instead of being taken over by the scroll view.
 */
package com.BrilaRia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EnabledScrollView extends ScrollView {
    boolean isEnabled = true;

    public EnabledScrollView(Context context) {
        super(context);
    }

    public EnabledScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnabledScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void SetIsEnabled(boolean enabled) {
    	isEnabled = enabled;
    }
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
