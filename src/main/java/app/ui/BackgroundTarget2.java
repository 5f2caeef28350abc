package app.ui;

import android.graphics.drawable.Drawable;

import c.c.a.s.j.c_2;
import c.c.a.s.k.b;

import com.playsupremetvapk.live.R;

public class BackgroundTarget2 extends c_2
{
    public BackgroundConfigListener listener;
    
    public BackgroundTarget2(final BackgroundConfigListener listener) {
        this.listener = listener;
    }
    
    public void c(final Drawable drawable) {
    }
    
    public void a(final Object resource, final b transition) {
        final Drawable background = (Drawable) resource;
        this.listener.activity.topLayout.setBackground(background);
    }
    
    public void a(final Drawable drawable) {
        this.listener.activity.topLayout.setBackgroundColor(e.h.e.a.a(this.listener.activity, R.color.colorSettingBackground));
    }
    
    public void b(final Drawable drawable) {
        this.listener.activity.topLayout.setBackgroundColor(e.h.e.a.a(this.listener.activity, R.color.colorSettingBackground));
    }
}
