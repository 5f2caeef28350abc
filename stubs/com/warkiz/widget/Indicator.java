// Stands in for IndicatorSeekBar 2.1.2 (com.warkiz.widget), which the registry does not serve:
// the text bubble shown above the thumb of an IndicatorSeekBar.
package com.warkiz.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Indicator {

    private final TextView mIndicatorView;

    Indicator(Context context) {
        mIndicatorView = new TextView(context);
        mIndicatorView.setGravity(Gravity.CENTER);
        mIndicatorView.setSingleLine(true);
    }

    public View getContentView() {
        return mIndicatorView;
    }

    void setText(String text) {
        mIndicatorView.setText(text);
    }
}
