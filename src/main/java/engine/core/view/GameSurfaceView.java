package engine.core.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.dorrovo.kosmikrevenge.rlxApplication;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESRenderer;
import com.dorrovo.v3x.GLESSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game screens' GL view: its renderer hands each frame to onFrame, and touches go to the engine.
 */
public class GameSurfaceView extends GLESSurfaceView
{
    public GameSurfaceView(Context context)
    {
        // The running activity is passed beside the context argument.
        // AppActivity.instance must already be set when this view is created.
        super(AppActivity.instance, context, true, 0, 0, false);
    }

    /**
     * Hands a drawn frame to the game screen.
     */
    public void onFrame(int frame)
    {
        ((GLESSurfaceView.FrameListener) AppActivity.instance).updateFrame(frame);
    }

    @Override
    public int getAppNotification()
    {
        return 0;
    }

    @Override
    public boolean allowStereo()
    {
        return false;
    }

    @Override
    public void onSupportStereo(int value)
    {
    }

    /* Metahodes */

    @Override
    public Renderer createRenderer()
    {
        return new Renderer();
    }

    private static class Renderer extends GLESRenderer
    {

        private static AppActivity GetActivity()
        {
            return AppActivity.instance;
        }


        @Override
        public void onDrawFrame(GL10 gl)
        {
            if (canDrawFrame(gl))
            {
                // A frame is handed to the view only when canDrawFrame allows it. Otherwise
                // this call draws nothing.
                ((GameSurfaceView) mSingleton).onFrame(mFrame);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            // The native side gets the new size and the display rotation before the base renderer
            // handles the change.
            rlxApplication.onSurfaceChanged(width, height, GetActivity().getWindowManager().getDefaultDisplay().getRotation());
            super.onSurfaceChanged(gl, width, height);
        }

        private boolean isGLES3(GL10 gl)
        {
            // This is a substring test on the GL_VERSION string: "OpenGL ES 3.2 ..." matches,
            // while "OpenGL ES 2.0" does not.
            return gl.glGetString(GL10.GL_VERSION).contains("OpenGL ES 3.");
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            super.onSurfaceCreated(gl, config);
            int intScreenSize = GetActivity().getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            PackageManager pm = GetActivity().getPackageManager();
            if (pm.hasSystemFeature("com.google.android.tv"))
                intScreenSize = SCREENLAYOUT_SIZE_TV;

            // Packed init flags: screen size, GL context preservation and GLES version
            intScreenSize <<= 8;
            // Example: a large layout (3) gives 0x300, a preserved context makes it 0x301, and
            // GLES3 gives 0x30301. On TV, 32 << 8 gives 0x2000.
            intScreenSize |= GameSurfaceView.mSingleton.mPreserveGLContext ? 1 : 0;

            intScreenSize |= isGLES3(gl) ? 0x30000 : 0x20000;

            rlxApplication.onInit(intScreenSize);
            // setValid is called only after onInit has received the packed flags.
            rlxApplication.setValid();
        }
    }

    /* Events */

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int pointerCount = event.getPointerCount();
        for (int t = 0; t < pointerCount; ++t)
        {
            // The raw getAction() value goes out unchanged for every pointer, including any
            // pointer-index bits.
            rlxApplication.onTouchEvent(event.getPointerId(t), event.getX(t), event.getY(t), event.getAction(), event.getEventTime());
        }
        // Returning true claims each touch stream, so later move and up events keep arriving.
        return true;
    }
}
