/*
 * Focus handler for a MoviesActivity search view: on gaining focus it selects the search text and
 * opens the soft keyboard, and on losing focus it moves focus to the activity's vodChannelList.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalvaria.bobplayerdk.MoviesActivity;

public class SearchFocusListener implements View.OnFocusChangeListener {
    public final View searchView;
    public final MoviesActivity activity;

    public SearchFocusListener(MoviesActivity moviesActivity, View searchView) {
        this.activity = moviesActivity;
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (searchView != null) {
                // The inner text field is looked up by its framework id name; if it cannot be
                // found, the select-all is skipped.
                int searchTextViewId = searchView.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null);
                EditText searchTextView = searchView.findViewById(searchTextViewId);
                if (searchTextView != null) {
                    searchTextView.selectAll();
                }
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                // findFocus() gives the focused descendant of the view, which the keyboard is
                // requested for.
                imm.showSoftInput(view.findFocus(), 0);
            }

            if (activity.searchView.getQuery().toString().isEmpty()){
            }
        } else {
            try {
                // Any failure while moving focus is printed and ignored.
                activity.vodChannelList.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
