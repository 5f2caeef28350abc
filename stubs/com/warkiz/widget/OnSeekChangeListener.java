// Stands in for IndicatorSeekBar 2.1.2 (com.warkiz.widget), which the registry does not serve:
// the listener told about seeking on an IndicatorSeekBar.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
