/*
 * Exposes the API base URL held in mConfig as a String.
 */
package com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a;

import com.renvavo.ibo4k.Config.mConfig;

public class getlins {
    public static String getlin(){
        return mConfig.mApiUrl + "";
    }

}
