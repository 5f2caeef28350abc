/*
 * Leanback horizontal grid whose flings travel with reduced velocity; every constructor chains to
 * the three-argument one.
 */
package com.dalvaria.bobplayerdk;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.HorizontalGridView;

public final class CustomHorizontalGridView extends HorizontalGridView {

    public CustomHorizontalGridView(Context context) {
        this(context, null, 0);
    }

    public CustomHorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // scales fling velocity down to 30%
    @Override
    public boolean fling(final int dx, final int dy) {
        // Each component is scaled and truncated toward zero, e.g. dx 1000 becomes 300 and dx -5
        // becomes -1.
        return super.fling((int)((double) dx * 0.3D), (int)((double) dy * 0.3D));
    }
}
