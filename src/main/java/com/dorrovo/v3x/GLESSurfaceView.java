package com.dorrovo.v3x;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GL view of the game screens. The statics point at the live view, which the renderer and the
 * activity reach without holding it.
 */
public abstract class GLESSurfaceView extends GLSurfaceView
{
    /**
     * Receives each frame the view's renderer draws.
     */
    public interface FrameListener
    {
        void updateFrame(int frame);
    }

    public static GLESSurfaceView mSingleton;
    public static GLESSurfaceView current;
    public static GLESSurfaceView renderer;

    /**
     * Set once a preserved context was lost anyway; preserving is not trusted after that.
     */
    public static boolean mRendererIsLyingAboutPreserving;
    public static boolean mSupportsPVR;
    public static boolean mSupportsDXT;

    /**
     * Whether the GL context is kept while paused, as the renderer found it on surface creation.
     */
    public boolean mPreserveGLContext;

    public GLESSurfaceView(Activity activity, Context context, boolean preserveContext, int depthSize, int stencilSize, boolean translucent)
    {
        super(context);
        initCheck();
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, depthSize, stencilSize);
        setPreserveEGLContextOnPause(preserveContext);
        setRenderer(createRenderer());
    }

    public abstract GLESRenderer createRenderer();

    /**
     * Code of a notification the app wants shown, 0 for none.
     */
    public abstract int getAppNotification();

    public abstract boolean allowStereo();

    public abstract void onSupportStereo(int value);

    /**
     * Makes this view the live one; the renderer calls it before each frame.
     */
    public void initCheck()
    {
        mSingleton = current = renderer = this;
    }
}
