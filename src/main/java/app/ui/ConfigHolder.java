package app.ui;

public class ConfigHolder {
	// session token of the Stalker portal, null until StalkerProtocol.handshake
	public static String firstValue;
	// portal address handed to every StalkerProtocol call
	public static String secondValue;
}
