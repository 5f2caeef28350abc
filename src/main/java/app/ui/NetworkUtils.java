/*
 * Turns the active network into a label by first mapping it to an int code and then the code to
 * text.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Sentinel code for "none"; it is public and mutable, and if it equals 3 an ethernet link is
     * reported as "none".
     */
    public static int noneType;

    /**
     * Describes the active network as "wifi", "eth" or "none".
     */
    public static String getNetworkType(Context context){
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // No active network, or any type other than Wi-Fi or ethernet such as mobile data, keeps
        // noneType and reports "none".
        int type = noneType;
        if (activeNetwork != null)
        {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                type = ConnectivityManager.TYPE_WIFI;
            }else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET){
                // internal code for ethernet
                type = 3;
            }
        }

        String typeString = null;
        // type can only be TYPE_WIFI, noneType or 3, so one branch always matches and the result
        // is never null; Wi-Fi is tested first and wins if noneType shares its value.
        if (type == ConnectivityManager.TYPE_WIFI){
            typeString = "wifi";
        }else if (type == noneType){
            typeString = "none";
        }else if (type == 3){
            typeString = "eth";
        }

        return  typeString;

    }
}
