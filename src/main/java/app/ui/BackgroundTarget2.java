/*
 * Glide target that sets a loaded drawable as the background of the settings activity's top
 * layout, which it reaches through the listener that created it. When a load starts or fails it
 * sets the colorSettingBackground colour instead, so a previous image is replaced by that colour
 * while a new one loads.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.playsupremetvapk.live.R;

public class BackgroundTarget2 extends CustomTarget
{
    public BackgroundConfigListener listener;
    
    public BackgroundTarget2(final BackgroundConfigListener listener) {
        this.listener = listener;
    }
    
    /**
     * Nothing needs releasing here because the drawable is never kept in a field.
     */
    public void onLoadCleared(final Drawable drawable) {
    }
    
    public void onResourceReady(final Object resource, final Transition transition) {
        // The cast relies on the request built from a String URL, which gives a Drawable by
        // default.
        final Drawable background = (Drawable) resource;
        this.listener.activity.topLayout.setBackground(background);
    }
    
    public void onLoadStarted(final Drawable drawable) {
        this.listener.activity.topLayout.setBackgroundColor(ContextCompat.getColor(this.listener.activity, R.color.colorSettingBackground));
    }
    
    public void onLoadFailed(final Drawable drawable) {
        this.listener.activity.topLayout.setBackgroundColor(ContextCompat.getColor(this.listener.activity, R.color.colorSettingBackground));
    }
}
