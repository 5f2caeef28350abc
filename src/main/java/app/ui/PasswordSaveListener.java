/*
 * Click handler for the parental PIN form. It requires both the current and new fields to be
 * non-empty and the current entry to match AppConfig2.pinCode, then saves the new PIN. One toast
 * is built on every path and shown at the end.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.playsupremetvapk.live.R;

public class PasswordSaveListener implements View.OnClickListener {
    public final ParentalControlFragment fragment;

    public PasswordSaveListener(ParentalControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Toast toast;
        // Empty-field checks come first, so an empty current field reports the empty-field message
        // rather than a wrong password.
        if (fragment.parentPassField.getText().toString().equals(""))
            toast = Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT);
        else if (fragment.parentPassField.getText().toString().isEmpty())
            toast = Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT);
        else if (fragment.newPassField.getText().toString().equals(""))
            toast = Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT);
        else if (fragment.newPassField.getText().toString().isEmpty())
            toast = Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT);
        else if (!fragment.parentPassField.getText().toString().equals(AppConfig2.pinCode))
            toast = Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.enter_correct_parent_password), Toast.LENGTH_LONG);
        else {
            // The new PIN is trimmed before saving, while the current entry is compared untrimmed.
            // For example, a new value " 1234 " saves "1234", which must later be typed without
            // spaces.
            SharedPreferences preferenceManager = fragment.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferenceManager.edit();
            editor.putString("portalpass", fragment.newPassField.getText().toString().trim());
            editor.commit();
            // The in-memory AppConfig2.pinCode is updated too, so later checks use the new PIN
            // without rereading preferences.
            AppConfig2.pinCode = fragment.newPassField.getText().toString().trim();

            toast = Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.password_updated_successfully), Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
