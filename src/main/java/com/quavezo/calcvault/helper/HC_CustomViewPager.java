/*
 * A ViewPager whose swiping can be switched off. With paging disabled it neither intercepts nor
 * consumes touch events, so the current page stays put.
 */
package com.quavezo.calcvault.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class HC_CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public HC_CustomViewPager(Context context,AttributeSet  attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
          return super.onInterceptTouchEvent(event);
      }
      return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exceptions from the pager's own touch handling are logged, and the event is reported as
        // unhandled instead of crashing.
        if (this.pagingEnabled)
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        return false;
    }

    /**
     * Takes effect from the next touch event and changes no page by itself.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
