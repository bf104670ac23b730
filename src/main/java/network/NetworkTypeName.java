package network;

/**
 * Names of the transport NetworkState.getNetworkTypeName reports, which NetworkStateBridge
 * hands to the game. Spelled like getMobileNetworkType's "Unknown".
 */
public final class NetworkTypeName {
    public static final String WIFI = "WiFi";
    public static final String BLUETOOTH = "Bluetooth";
    public static final String ETHERNET = "Ethernet";
    public static final String CELLULAR = "Cellular";
    public static final String UNKNOWN = "Unknown";

    private NetworkTypeName() {
    }
}
