// Stands in for IndicatorSeekBar 2.1.2 (com.warkiz.widget), which the registry does not serve:
// the values handed to OnSeekChangeListener.onSeeking.
package com.warkiz.widget;

public class SeekParams {

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;
    public int thumbPosition;
    public String tickText;
}
