/*
 * Shows an about page with the app's version name and code, a header value from AppConfig2 and two
 * hardware address readings. The layout is chosen in the same TV, tablet, phone order as the
 * settings page, and the package manager then supplies the version fields. The address lookups run
 * in their own try block, so a failure there leaves the version fields already filled. Any failure
 * in the outer block is swallowed, and the inflated view is returned with whatever text had been
 * set.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.LocaleHelper;

import com.dalvaria.bobplayerdk.HomeActivity;
import com.playsupremetvapk.live.R;

public class AppInfoFragment extends Fragment {

	public boolean isTablet;
    public DisplayMetrics metrics;


	public AppInfoFragment() {
		// Required empty public constructor
	}

	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String mParam1 = getArguments().getString( "param1" );
			String mParam2 = getArguments().getString( "param2" );
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment


		isTablet = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        View v;
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // The TV check comes first, so a TV that also sets the tablet flag still gets the TV
        // layout.
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
            v =  inflater.inflate(R.layout.fragment_app_info_tv, container, false);
        } else if (isTablet) {
            v = inflater.inflate(R.layout.fragment_app_info, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_app_info_mobile, container, false);
        }

        try {
				// Looks up this app's own package; flags 0 asks for no extra data beyond the basic
				// package info.
				PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String ver = pinfo.versionName;
                // versionCode is the integer build number; newer API levels deprecate it in favour
                // of getLongVersionCode.
                int verCode = pinfo.versionCode;

                TextView ver_name_view = (TextView) v.findViewById(R.id.app_version);
                TextView verCode_view = (TextView) v.findViewById(R.id.app_versioncode);
				TextView ver_info_view = (TextView) v.findViewById(R.id.appversioninfo);
				TextView app_expiry = (TextView) v.findViewById(R.id.app_expiry);

                // Concatenating with an empty string turns a null version name into the text
                // "null" instead of throwing.
                ver_name_view.setText(""+ver);
                verCode_view.setText(""+verCode);
				ver_info_view.setText(getResources().getString(R.string.current_application_version) +ver);
				app_expiry.setText(""+AppConfig2.customHeader);

                TextView mac1_view = (TextView) v.findViewById(R.id.app_mac1);
                TextView mac2_view = (TextView) v.findViewById(R.id.app_mac2);
            try {
                // Each address getter is called twice, once to test and once to display. A null or
                // empty result shows the no-address string instead.
                if (LocaleHelper.getMacAddress(getActivity())==null || LocaleHelper.getMacAddress(getActivity()).isEmpty())
                {
                    mac1_view.setText(getResources().getString(R.string.no_macid_available));
                }
                else
                {
                    mac1_view.setText(""+LocaleHelper.getMacAddress(getActivity()));
                }
                if (LocaleHelper.getWifiMacAddress()==null || LocaleHelper.getWifiMacAddress().isEmpty())
                {
                    mac2_view.setText(getResources().getString(R.string.no_macid_available));
                }
                else
                {
                    mac2_view.setText(""+LocaleHelper.getWifiMacAddress());
                }
            } catch (Exception e) {
                // A failure here is printed but does not undo the version fields set above.
                e.printStackTrace();
            }
			}
			catch (Exception e)
			{

			}
        

		return v;
	}




}
