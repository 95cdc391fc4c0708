/*
 * Declares a carousel type that handles item clicks and long clicks and acts as a drag source, but
 * every constructor and method throws a RuntimeException. Only its signatures and interfaces can
 * be used at compile time; creating or calling it at runtime fails.
 */
package com.htc.fragment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class CarouselWidget implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DragSource {
    /**
     * No constructor completes, so no instance or subclass instance can exist and the instance
     * methods below can never be reached through an object.
     */
    public CarouselWidget(Context context) {
        throw new RuntimeException("Stub!");
    }

    public CarouselWidget(Context context, AttributeSet attrs) {
        throw new RuntimeException("Stub!");
    }

    public void draw(Canvas canvas) {
        throw new RuntimeException("Stub!");
    }

    protected void onAnimationEnd() {
        throw new RuntimeException("Stub!");
    }

    public int getCount() {
        throw new RuntimeException("Stub!");
    }

    public android.view.View getChildAt(int index) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, android.view.View view,
            int position, long id) {
        throw new RuntimeException("Stub!");
    }

    public void onDropAnimationEnd(android.view.View view) {
        throw new RuntimeException("Stub!");
    }

    public void onDropCompleted(android.view.View source, boolean result) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position,
            long id) {
        throw new RuntimeException("Stub!");
    }
}
