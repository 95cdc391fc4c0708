/*
 * Declares a Gallery subclass that is also a click and long-click listener, a drag scroller, a
 * drag source and a drop target, with drawing, key and configuration hooks. Each constructor and
 * method throws a RuntimeException. It supplies signatures and type relations only, and
 * instantiating or calling it fails at runtime.
 */
package com.htc.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

@Deprecated
public class CarouselWidget extends Gallery implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DragScroller, DragSource, DropTarget {

    public CarouselWidget(Context context) {
        // The explicit super call must come first in a constructor, so Gallery's constructor runs
        // with null arguments before the exception is thrown.
        super((Context) null, (AttributeSet) null, 0);
        throw new RuntimeException("Stub!");
    }

    public CarouselWidget(Context context, AttributeSet attrs) {
        super((Context) null, (AttributeSet) null, 0);
        throw new RuntimeException("Stub!");
    }

    /**
     * Being protected, this hook is callable only from subclasses and this package, and no
     * subclass can be constructed because every constructor throws.
     */
    protected void onConfigurationChanged(Configuration config) {
        throw new RuntimeException("Stub!");
    }

    public int getWidgetWidth() {
        throw new RuntimeException("Stub!");
    }

    public int getWidgetHeight() {
        throw new RuntimeException("Stub!");
    }

    protected void onFinishInflate() {
        throw new RuntimeException("Stub!");
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        throw new RuntimeException("Stub!");
    }

    public void draw(Canvas canvas) {
        throw new RuntimeException("Stub!");
    }

    protected void dispatchDraw(Canvas canvas) {
        throw new RuntimeException("Stub!");
    }

    protected void onAnimationEnd() {
        throw new RuntimeException("Stub!");
    }

    /**
     * The five drop-target callbacks share one parameter list: the drag source, x and y, x and y
     * offsets, and an untyped payload; none returns normally.
     */
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        throw new RuntimeException("Stub!");
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        throw new RuntimeException("Stub!");
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        throw new RuntimeException("Stub!");
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        throw new RuntimeException("Stub!");
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        throw new RuntimeException("Stub!");
    }

    public void scrollLeft() {
        throw new RuntimeException("Stub!");
    }

    public void scrollRight() {
        throw new RuntimeException("Stub!");
    }

    public void scrollTop() {
        throw new RuntimeException("Stub!");
    }

    public void scrollBottom() {
        throw new RuntimeException("Stub!");
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Both key entry points throw, so overriding either in a subclass could not change anything,
     * since no subclass can be instantiated.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        throw new RuntimeException("Stub!");
    }

    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        throw new RuntimeException("Stub!");
    }

    public void enableSecondBackground(boolean enable) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onDropAnimationEnd(View view) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onDropCompleted(View source, boolean result) {
        throw new RuntimeException("Stub!");
    }
}
