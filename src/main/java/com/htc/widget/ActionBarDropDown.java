/*
 * Declares a LinearLayout subclass whose members take text, resource id, visibility, adapter and
 * listener arguments, yet every constructor and method throws a RuntimeException. It offers a
 * type, interfaces, signatures and one constant to compile against. Any runtime construction or
 * call fails.
 */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Implementing the key, global-layout, resource-update and popup-dismiss listener interfaces lets
 * an instance be registered as any of those listeners, though each callback body throws.
 */
public class ActionBarDropDown extends LinearLayout implements
        android.view.View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener,
        ActionBarContainer.OnResourceUpdateListener, PopupBubbleWindow.OnDismissListener {

    /**
     * A static final int set to a literal is a compile-time constant, so callers get the value 2
     * inlined and reading it never runs any of this class's throwing code.
     */
    public static final int MODE_AUTOMOTIVE = 2;
    
    public ActionBarDropDown(Context context, int mode) {
        // Java requires a superclass constructor call before the body, so LinearLayout's
        // three-argument constructor is invoked with a null context and null attributes before the
        // throw.
        super((Context) null, (AttributeSet) null, 0);
        throw new RuntimeException("Stub!");
    }

    public ActionBarDropDown(Context context) {
        super((Context) null, (AttributeSet) null, 0);
        throw new RuntimeException("Stub!");
    }

    public void setPrimaryText(String primaryText) {
        throw new RuntimeException("Stub!");
    }

    public void setPrimaryText(int resId) {
        throw new RuntimeException("Stub!");
    }

    public void setSecondaryText(String secondaryText) {
        throw new RuntimeException("Stub!");
    }

    public void setSecondaryText(int resId) {
        throw new RuntimeException("Stub!");
    }

    public void setPrimaryVisibility(int visibility) {
        throw new RuntimeException("Stub!");
    }

    public void setSecondaryVisibility(int visibility) {
        throw new RuntimeException("Stub!");
    }

    public void setArrowEnabled(boolean enable) {
        throw new RuntimeException("Stub!");
    }

    public void setMultiplyForceEnabled(boolean enable) {
        throw new RuntimeException("Stub!");
    }

    public void addHeaderView(View v) {
        throw new RuntimeException("Stub!");
    }

    public void setOnDismissListener(PopupBubbleWindow.OnDismissListener onDismissListener) {
        throw new RuntimeException("Stub!");
    }

    /**
     * The ListAdapter and BaseExpandableListAdapter overloads are chosen at compile time from the
     * argument's static type; whichever is chosen, its body throws.
     */
    public void setAdapter(ListAdapter adapter) {
        throw new RuntimeException("Stub!");
    }

    public void setAdapter(BaseExpandableListAdapter adapter) {
        throw new RuntimeException("Stub!");
    }

    public void setOnItemClickListener(HtcAdapterView.OnItemClickListener itemClickListener) {
        throw new RuntimeException("Stub!");
    }

    public void setOnChildClickListener(
            HtcExpandableListView.OnChildClickListener childClickListener) {
        throw new RuntimeException("Stub!");
    }

    public void setOnGroupClickListener(
            HtcExpandableListView.OnGroupClickListener groupClickListener) {
        throw new RuntimeException("Stub!");
    }

    public void show() {
        throw new RuntimeException("Stub!");
    }

    public void dismiss() {
        throw new RuntimeException("Stub!");
    }

    public boolean isBubbleWindowShow() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Being protected, this can be overridden by a subclass, but no subclass instance can be built
     * because every constructor here throws.
     */
    protected int measureContentWidth(BaseExpandableListAdapter adapter) {
        throw new RuntimeException("Stub!");
    }

    public void onDismiss() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onGlobalLayout() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        throw new RuntimeException("Stub!");
    }

    public void onResourceUpdate() {
        throw new RuntimeException("Stub!");
    }
}
