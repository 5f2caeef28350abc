/*
 * Shows the parental-control password form in a TV, tablet or phone layout, and wires the two
 * password fields and the send button to listener classes that each receive this fragment.
 * focusIncompletePasswordField moves focus to the first field that does not hold exactly four
 * characters, or to the send button when both do.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class ParentalControlFragment extends Fragment {

    /**
     * Filled in onCreateView from the default display; its density is passed to the TV check.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    public EditText parentPassField;
    public EditText newPassField;
    public Button sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);

        boolean isAmazon = HomeActivity.isTvDevice (uiModeManager,displayMetrics.densityDpi);

        // A TV result takes precedence; otherwise the tablet resource flag chooses between the
        // tablet and mobile layouts.
        View v = inflater.inflate(isAmazon ? R.layout.fragment_parental_control_tv : isTablet ? R.layout.fragment_parental_control : R.layout.fragment_parental_control_mobile, container, false);



        // Lookups and key listeners are in separate try blocks, so a failure in the first still
        // lets the second attach listeners to whatever fields were found. A field left null there
        // throws, and the error is printed.
        try {
            parentPassField = (EditText) v.findViewById(R.id.parent_pass_et);
            newPassField = (EditText) v.findViewById(R.id.new_pass_et);
            sendButton = (Button) v.findViewById(R.id.req_send_button);


            sendButton.setOnClickListener(new PasswordSaveListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            parentPassField.setOnKeyListener(new SettingKeyListener2(this));
            newPassField.setOnKeyListener(new SettingKeyListenerTwo(this));
            sendButton.setOnKeyListener(new SettingKeyListenerThree(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Four characters is the required length, and an empty field counts as incomplete. If the
     * parent field is incomplete and the new one complete, the parent field gets focus; if the
     * parent is complete and the new one incomplete, the new field gets focus; if both are
     * incomplete, the parent field gets focus; if both are complete, the send button gets focus.
     * Nothing happens until both fields exist.
     */
    public void focusIncompletePasswordField() {
        try{
            if (parentPassField != null && newPassField != null) {
                if ((parentPassField.getText().toString().isEmpty() || parentPassField.getText().length() != 4) || (newPassField.getText().toString().isEmpty() || newPassField.getText().length() != 4))
                    if (parentPassField.getText().length() != 4 && newPassField.getText().length() == 4)
                        parentPassField.requestFocus();
                    else if ((parentPassField.getText().length() == 4 && newPassField.getText().length() != 4))
                        newPassField.requestFocus();
                    else
                        parentPassField.requestFocus();
                else
                    sendButton.requestFocus();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

}
