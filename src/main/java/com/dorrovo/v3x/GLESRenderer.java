/*
 * A base GLSurfaceView renderer that holds back drawing until a surface exists, counts frames, and
 * records the GL version and texture compression support in static flags on GLESSurfaceView. Each
 * surface creation resets the frame counter, counts re-creations and decides whether the EGL
 * context is kept on pause. A later surface change marks the renderer valid, and every frame after
 * that goes through canDrawFrame. GLESSurfaceView.mSingleton must exist before the surface is
 * created.
 */
package com.dorrovo.v3x;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLESRenderer implements GLSurfaceView.Renderer
{
	private static final String TAG = "GLESRenderer";

	public static final int SCREENLAYOUT_SIZE_TV = 0x00000020;

	public int mFrame;
	public boolean mValid;
	public boolean mIsGLES3;
	public String mRendererName;
	public String mVersion;
	public int mRefCount;

    /**
     * Returns false until the first onSurfaceChanged. After that it runs the view's initCheck and
     * advances mFrame, so the first frame drawn after a change is frame 0.
     */
    public Boolean canDrawFrame(GL10 gl)
    {
		if(!mValid)
        	return false;
		else
		{
        	GLESSurfaceView.mSingleton.initCheck();
        	mFrame++;
        	return true;
		}
    }
	
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
		mFrame = -1;
		mValid = true;
    }
    
	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        mFrame = -1;
        // Counts every surface creation; a value above 1 means the GL context was built again.
        mRefCount++;
        if(mRefCount > 1)
			Log.w(TAG, "Renderer has been re-created " + mRefCount + " times ");
        
        if(GLESSurfaceView.mSingleton == null)
		{
			Log.w(TAG, "No GLESSurfaceView!");
			return;
		}

		checkRenderer(gl, config);
		// A new surface while preservation was on means the context was not kept, so the static
		// flag keeps preservation off for every later creation.
		if (GLESSurfaceView.mSingleton.mPreserveGLContext == true)
		{
			GLESSurfaceView.mRendererIsLyingAboutPreserving = true;
			GLESSurfaceView.mSingleton.mPreserveGLContext = false;
			Log.w(TAG, "PreserveEGLContextOnPause failed!");
		}
		else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (GLESSurfaceView.mRendererIsLyingAboutPreserving == false))
		{
			// The view's preserve setting is only read from Honeycomb on, the API level that added
			// setPreserveEGLContextOnPause.
			GLESSurfaceView.mSingleton.mPreserveGLContext = GLESSurfaceView.mSingleton.getPreserveEGLContextOnPause();
		}
		else
		{
			GLESSurfaceView.mSingleton.mPreserveGLContext = false;
		}
		Log.w(TAG, "PreserveEGLContextOnPause: " + GLESSurfaceView.mSingleton.mPreserveGLContext);
    }
    
    // =========================================================================
    
	private void checkRenderer(GL10 gl, EGLConfig config)
	{
		mRendererName = gl.glGetString(GL10.GL_RENDERER);
		mVersion = gl.glGetString(GL10.GL_VERSION);
		// For example "OpenGL ES 3.2 ..." sets mIsGLES3, while a 2.0 context does not.
		mIsGLES3 = mVersion.startsWith("OpenGL ES 3.");

		GLESSurfaceView.mSupportsPVR = mIsGLES3;
		final String lExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
		// The extension pack forces PVR support on and leaves mSupportsDXT as it was; otherwise
		// DXT support follows either S3TC extension name.
		if (lExtensions.contains("GL_ANDROID_extension_pack_es31a"))
		{
			GLESSurfaceView.mSupportsPVR = true;
		}
		else
		{
			GLESSurfaceView.mSupportsDXT = lExtensions.contains("GL_OES_texture_compression_S3TC") || lExtensions.contains("GL_EXT_texture_compression_s3tc");
		}
		Log.v(TAG, mRendererName);
		Log.v(TAG, mVersion);
	}
}
