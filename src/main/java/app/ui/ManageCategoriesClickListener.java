/*
 * Opens the category-management screen from a HideCatFragment: HideCatActivity on TV or tablet
 * devices, HideMobileCatActivity on phones.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvaria.bobplayerdk.HideCatActivity;
import com.dalvaria.bobplayerdk.HideMobileCatActivity;
import com.dalvaria.bobplayerdk.HomeActivity;

public class ManageCategoriesClickListener implements View.OnClickListener {
    public final HideCatFragment fragment;

    public ManageCategoriesClickListener(HideCatFragment hideCatFragment) {
        this.fragment = hideCatFragment;
    }

    @Override
    public void onClick(View v) {
        UiModeManager uiModeManager = (UiModeManager) fragment.getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // Uses the fragment's metrics and isTablet, which are set in its onCreateView, so this
        // only works after the view exists; the TV-then-tablet order matches the layout choice,
        // keeping screen and layout consistent.
        if (HomeActivity.isTvDevice(uiModeManager,fragment.metrics.densityDpi)){
            fragment.startActivity(new Intent(fragment.getActivity(), HideCatActivity.class));
        }else if (fragment.isTablet){
            fragment.startActivity(new Intent(fragment.getActivity(), HideCatActivity.class));
        }else {
            fragment.startActivity(new Intent(fragment.getActivity(), HideMobileCatActivity.class));
        }
    }
}
