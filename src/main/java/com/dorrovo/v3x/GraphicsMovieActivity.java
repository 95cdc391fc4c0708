/*
 * Plays a movie full screen in a separate activity. playFile starts it for a result under
 * REQUEST_CODE and passes the absolute path in the "path" extra. onCreate reads that path, builds
 * a GraphicsMovieView with a MediaController and hides system UI as far as the API level allows.
 * It then centres the view in a RelativeLayout. Any key other than volume closes it, and the
 * paused flag makes onResume resume playback only after a real pause.
 */
package com.dorrovo.v3x;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

/**
 * Encapsulates full-screen movie playback 
 */
public class GraphicsMovieActivity extends Activity
{
    /**
     * Holds the movie view centred inside the window.
     */
    public RelativeLayout container;
    // The movie view containing the native movie content
    public GraphicsMovieView movieView;

    // Handle keyboard and remote control input
    public MediaController  mediaController;

    // The activity request code 
    public static int REQUEST_CODE = 127453;
    
    /**
     * Set in onPause and cleared in onResume; it is false on the first onResume, so playback is
     * not resumed on launch.
     */
    public boolean paused;
    
    public Activity getHostActivity()
    {
      return this;
    }
    
    /**
     * Opens the movie playback activity.
     * @param callingActivity the activity instance calling the movie playback 
     * @param path the absolute path of the movie
     */
    public static void playFile(Activity callingActivity, String path)
    {
      Intent intent = new Intent();
      intent.setClass(callingActivity, GraphicsMovieActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("path", path);
      intent.putExtras(bundle);
      // The caller's onActivityResult receives REQUEST_CODE when this activity finishes.
      callingActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
      super.onCreate(bundle);
      
      Bundle extras = getIntent().getExtras();
      // Expects an intent built by playFile; the path comes only from its extras.
      String path = extras.getString("path");
      
      movieView = new GraphicsMovieView(getHostActivity(), null);
      mediaController = new MediaController(getHostActivity());
      movieView.setMediaController(mediaController);
      movieView.setMediaPath(path);

      // Picks the strongest flags the API level supports; below Honeycomb the system UI is left as
      // is.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      {
          // hide navigation and fullscreen
          movieView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
      }
      else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      {
          // hide navigation
          movieView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
      else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
          // low profile
          movieView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
      }
      
      container = new RelativeLayout(this);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
      addContentView(container, params);
      
      container.addView(movieView);
      container.setGravity(android.view.Gravity.CENTER);
      container.bringToFront();
    }

    // Application data saving
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
      super.onSaveInstanceState(bundle);
    }

    /// Any key other than the volume keys ends the Activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
      // Volume keys go straight to the default handling so they still change the volume; every
      // other key finishes first.
      switch (event.getKeyCode())
      {
        case KeyEvent.KEYCODE_VOLUME_UP:
          return super.onKeyDown(keyCode, event);
        case KeyEvent.KEYCODE_VOLUME_DOWN:
          return super.onKeyDown(keyCode, event);
      }
      finish();
      return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    public void onPause()
    {
      // The flag is set before pausing playback so the following onResume knows to resume it.
      paused = true;
      super.onPause();
      if (null != movieView)
      {
        movieView.pausePlayback();
      }
    }

    @Override
    public void onResume()
    {
      super.onResume();
      if (null != movieView)
      {
        if (paused)
        {
          movieView.resumePlayback();
        }
      }
      paused = false;
    }



}
