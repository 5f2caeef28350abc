/*
 * Holds application-wide settings as public static mutable fields, so every class reads and writes
 * one shared copy directly, with no instance, getters or locking. The values written here are only
 * start values: nothing in this class saves or reloads them, so they return to these defaults each
 * time the process starts.
 */
package app.ui;

public class AppConfig2
{

    public static String pendingMessage = "";

    /**
     * Starts at -1, a value no list position can have, so it can be told apart from a real
     * selection.
     */
    public static int selectedIndex = -1;


    public static String selectedProfile = null;

    public static String appVersion = "1.0";
    /**
     * Parsed from base-16 text during class initialization, so the field holds the value of those
     * hex digits, not a decimal reading of them.
     */
    public static int buildCode = Integer.parseInt ( "1D" ,16);

    public static boolean debugMode = false;

    public static int maxItems = 168;

    /**
     * These two counters start at 0, and loggedIn below starts false, because Java gives
     * unassigned fields those defaults.
     */
    public static int cacheVersion;
    public static int syncCounter;

    public static String lastUser = "";
    public static String userName = "";
    public static boolean loggedIn;
    public static String pinCode = "0000";
    public static String timeZone = "Europe/Luxembourg";
    public static String serverHost = "";
    public static String serverUser = "";
    public static String serverPass = "";
    public static String portalKey = "";
    public static String deviceId = "";
    public static String deviceToken = "";

    /**
     * All four API paths start with the same value but are separate fields, so changing one leaves
     * the others as they are.
     */
    public static String apiPathMain = "/player_api.php";
    public static String apiPathBackup = "/player_api.php";
    public static String apiPathSecondary = "/player_api.php";
    public static String apiPathTertiary = "/player_api.php";

    public static int streamPort = 16555;

    public static int apiPort = 301;

    public static int channelPosition;
    /**
     * Like buildCode, the option and menu key codes are parsed from hexadecimal text.
     */
    public static int keyCodeOptions = Integer.parseInt ( "73" ,16);
    public static int categoryPosition;
    public static int keyCodeMenu = Integer.parseInt ( "46" ,16);
    /**
     * These media key codes equal Android's KeyEvent.KEYCODE_MEDIA_PLAY, PAUSE, STOP,
     * FAST_FORWARD, REWIND, NEXT and PREVIOUS constants.
     */
    public static int keyCodePlay = 126;
    public static int keyCodePause = 127;
    public static int keyCodeStop = 86;
    public static int keyCodeFastForward = 90;
    public static int keyCodeRewind = 89;
    public static int keyCodeNext = 87;
    public static int keyCodePrevious = 88;

    public static String licenseKey = "";
    public static String originalServer = "";

    public static String baseUrl = "https://portal.example";
    public static String userInfoPath = "/api/getappuser.php";
    public static String platformName = "android";
    public static String customHeader = "";
    public static String updateCheckUrl = "http://api.example/update/updaterequest/";
    public static String updateSetUrl = "http://api.example/update/updaterequest_set/";
    public static String portalInfoUrl = "http://api.example/portal/getportalinfo";
    public static String appInfoUrl = "http://api.example/appInfo/getappinfo";
    public static String dashUrl = "http://api.example/dash";

}
