// Stands in for IndicatorSeekBar 2.1.2 (com.warkiz.widget), which the registry does not serve:
// a seek bar (an android.widget.SeekBar inside) with a progress indicator text above its thumb.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class IndicatorSeekBar extends LinearLayout {

    private static final String FORMAT_PROGRESS = "${PROGRESS}";
    // the inner SeekBar counts in tenths, so progressFloat keeps one decimal like the original
    private static final int STEPS_PER_UNIT = 10;

    private final SeekBar mSeekBar;
    private final Indicator mIndicator;
    private OnSeekChangeListener mSeekChangeListener;
    private String mIndicatorTextFormat;
    private float mMax = 100;
    private float mProgress;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The isb_ attributes in attrs are not read, so max, progress and format set in XML are
     * ignored here, unlike the library.
     */
    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        mIndicator = new Indicator(context);
        addView(mIndicator.getContentView(), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSeekBar = new SeekBar(context);
        mSeekBar.setFocusable(false);
        mSeekBar.setMax(Math.round(mMax * STEPS_PER_UNIT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                changeProgress(progress / (float) STEPS_PER_UNIT, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mSeekChangeListener != null) {
                    mSeekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSeekChangeListener != null) {
                    mSeekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
        addView(mSeekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateIndicator();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        mSeekChangeListener = listener;
    }

    public void setProgress(float progress) {
        float value = Math.max(0, Math.min(mMax, progress));
        mSeekBar.setProgress(Math.round(value * STEPS_PER_UNIT));
        changeProgress(value, false);
    }

    public void setMax(float max) {
        mMax = Math.max(0, max);
        mSeekBar.setMax(Math.round(mMax * STEPS_PER_UNIT));
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        mSeekBar.setProgress(Math.round(mProgress * STEPS_PER_UNIT));
        updateIndicator();
    }

    public void setIndicatorTextFormat(String format) {
        mIndicatorTextFormat = format;
        updateIndicator();
    }

    public Indicator getIndicator() {
        return mIndicator;
    }

    public void hideThumb(boolean hide) {
        Drawable thumb = mSeekBar.getThumb();
        if (thumb != null) {
            thumb.mutate().setAlpha(hide ? 0 : 255);
        }
        mSeekBar.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeIndicator();
    }

    private void changeProgress(float progress, boolean fromUser) {
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        updateIndicator();
        if (mSeekChangeListener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = Math.round(mProgress);
            params.progressFloat = mProgress;
            params.fromUser = fromUser;
            mSeekChangeListener.onSeeking(params);
        }
    }

    private void updateIndicator() {
        String progressText = String.valueOf(Math.round(mProgress));
        // Progress shows as a whole number and only ${PROGRESS} is replaced; the library can show
        // decimals and fills ${TICK_TEXT} too.
        mIndicator.setText(mIndicatorTextFormat == null ? progressText : mIndicatorTextFormat.replace(FORMAT_PROGRESS, progressText));
        placeIndicator();
    }

    // keeps the indicator text centred over the thumb, inside this view's bounds
    private void placeIndicator() {
        int track = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        if (track <= 0) {
            return;
        }
        float fraction = mMax > 0 ? mProgress / mMax : 0;
        float thumbX = mSeekBar.getLeft() + mSeekBar.getPaddingLeft() + track * fraction;
        int indicatorWidth = mIndicator.getContentView().getWidth();
        float x = thumbX - indicatorWidth / 2f;
        x = Math.max(0, Math.min(getWidth() - indicatorWidth, x));
        mIndicator.getContentView().setTranslationX(x);
    }
}
