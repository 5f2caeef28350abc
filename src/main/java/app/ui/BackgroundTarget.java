package app.ui;

import android.graphics.drawable.Drawable;

import c.c.a.s.j.c_2;
import c.c.a.s.k.b;

import com.dalvaria.bobplayerdk.HomeActivity.BackgroundLoader;
import com.playsupremetvapk.live.R;

public class BackgroundTarget extends c_2 {
    public final BackgroundLoader owner;

    public BackgroundTarget(BackgroundLoader loader) {
        super();
        owner = loader;
    }

    // the loaded drawable becomes the background
    @Override
    public void a(Object resource, b transition) {
        Drawable drawable = (Drawable) resource;
        owner.activity.topLayout.setBackground(drawable);
    }

    // no image: fall back to the plain background colour
    @Override
    public void a(Drawable placeholder) {
        owner.activity.topLayout.setBackgroundColor(e.h.e.a.a(owner.activity, R.color.colorSettingBackground));
    }

    // no image: fall back to the plain background colour
    @Override
    public void b(Drawable errorDrawable) {
        owner.activity.topLayout.setBackgroundColor(e.h.e.a.a(owner.activity, R.color.colorSettingBackground));
    }

    @Override
    public void c(Drawable placeholder) {
    }
}
