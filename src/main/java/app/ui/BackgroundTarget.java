/*
 * Glide target that paints the home screen's top layout, reached through the BackgroundLoader
 * passed in. It shows the plain settings colour while a load runs or after it fails, and the
 * loaded drawable once it arrives.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvaria.bobplayerdk.HomeActivity.BackgroundLoader;
import com.playsupremetvapk.live.R;

public class BackgroundTarget extends CustomTarget {
    public final BackgroundLoader owner;

    public BackgroundTarget(BackgroundLoader loader) {
        super();
        owner = loader;
    }

    // the loaded drawable becomes the background
    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The raw CustomTarget type delivers an Object, so the cast relies on the request having
        // been built to load a Drawable.
        Drawable drawable = (Drawable) resource;
        owner.activity.topLayout.setBackground(drawable);
    }

    // no image: fall back to the plain background colour
    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Runs when a load begins, so the colour shows until onResourceReady replaces it.
        owner.activity.topLayout.setBackgroundColor(ContextCompat.getColor(owner.activity, R.color.colorSettingBackground));
    }

    // no image: fall back to the plain background colour
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        owner.activity.topLayout.setBackgroundColor(ContextCompat.getColor(owner.activity, R.color.colorSettingBackground));
    }

    /**
     * Nothing is reset on clear, so the last drawable stays as the background.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
