/*
 * Holds the API base URL that the splash screen requests at startup.
 */
package com.renvavo.ibo4k.Config;

public class mConfig {

    /**
     * Static and not final, so it can be reassigned at runtime before the splash task reads it.
     */
    public static  String  mApiUrl = "https://panel.example/api";

}
