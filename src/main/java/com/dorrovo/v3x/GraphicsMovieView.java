package com.dorrovo.v3x;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Movie view of the movie screen: plays the file it is given, and pauses and resumes with the
 * screen.
 */
public class GraphicsMovieView extends VideoView
{
    public GraphicsMovieView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Starts playing the movie at the given path.
     */
    public void setMediaPath(String path)
    {
        setVideoPath(path);
        start();
    }

    public void pausePlayback()
    {
        pause();
    }

    public void resumePlayback()
    {
        start();
    }
}
