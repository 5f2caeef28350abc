/*
 * Shows the activity's focus indicator image while the activity's focusView has focus and hides it
 * otherwise, updating whenever a view this listener is set on gains or loses focus.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.dalvaria.bobplayerdk.IjkSeriesMobilePlayerActivity;

public class PlayerFocusListener implements View.OnFocusChangeListener
{
    public final IjkSeriesMobilePlayerActivity activity;


    public PlayerFocusListener( IjkSeriesMobilePlayerActivity ijktvseriesplayeractivity )
    {

        activity = ijktvseriesplayeractivity;

    }

    @Override
    public void onFocusChange(View view, boolean flag)
    {
        ImageView indicator = activity.focusIndicator;
        // The check reads focusView, not the view passed in, so the result is the same whichever
        // view carries this listener. INVISIBLE keeps the indicator's space in the layout.
        if ( activity.focusView.isFocused())


            indicator.setVisibility( View.VISIBLE);
        else

            indicator.setVisibility( View.INVISIBLE);

    }
}
