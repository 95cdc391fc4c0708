package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

/**
 * Stand-in for Google Play services' image loader: reads the image at a file or content Uri
 * through the content resolver and hands it to the listener, null when it can't be read.
 */
public class ImageManager
{
    public interface OnImageLoadedListener
    {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context)
    {
        this.context = context;
    }

    public static ImageManager create(Context context)
    {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri)
    {
        Drawable drawable = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            drawable = Drawable.createFromStream(in, uri.toString());
        }
        catch (Exception e)
        {
            drawable = null;
        }
        listener.onImageLoaded(uri, drawable, drawable != null);
    }
}
