/*
 * Settings fragment that inflates a TV, tablet or phone layout, hides its password field and turns
 * its send button into a "Manage Categories" launcher. The button gets a
 * ManageCategoriesClickListener, and both views get key listeners that send a left D-pad press to
 * the settings list. isTablet and metrics are set in onCreateView and read later by
 * ManageCategoriesClickListener, so they hold values only once the view has been created.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

public class HideCatFragment extends Fragment {

    public boolean isTablet;
    public DisplayMetrics metrics;
    public Button sendButton;
    public EditText parentPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState
    ) {
        View inflate;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // The TV check comes first, so a TV device gets the TV layout even when the isTablet
        // resource is true.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
             inflate = inflater.inflate(R.layout.fragment_hide_cat_tv, container, false);
        } else if (isTablet) {
            inflate = inflater.inflate(R.layout.fragment_hide_cat, container, false);
        } else {
            inflate = inflater.inflate(R.layout.fragment_hide_cat_mobile, container, false);
        }

        // If the layout lacks one of these ids, findViewById gives null, the exception is printed
        // and the rest of this block is skipped.
        try {
            parentPassword = inflate.findViewById(R.id.parent_pass_et);
            parentPassword.setVisibility(View.GONE);
            sendButton = inflate.findViewById(R.id.req_send_button);
            sendButton.setText("Manage Categories");
            sendButton.setOnClickListener(new ManageCategoriesClickListener(this));
        }catch (Exception e){
            e.printStackTrace();
        }
        // This step has its own try, so a failure above does not prevent it; a null field here
        // throws again and is only printed.
        try {
            parentPassword.setOnKeyListener(new ParentPassKeyListener(this));
            sendButton.setOnKeyListener(new ButtonKeyListener(this));
        }catch (Exception e){
            e.printStackTrace();
        }
        return inflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Focuses the password field unless it holds exactly four characters, otherwise the send
     * button: "12" keeps focus on the field, "1234" moves it to the button. Does nothing if the
     * field was never found.
     */
    public void focusNextField() {
        try {
            if (parentPassword != null){
                if (parentPassword.getText().toString().isEmpty() || parentPassword.getText().length() != 4){
                    parentPassword.requestFocus();
                }else {
                    sendButton.requestFocus();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
