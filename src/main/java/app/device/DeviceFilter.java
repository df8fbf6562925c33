package app.device;

/**
 * The devices on which CallerIdService records calls. The code names no device to leave out, so
 * every device is accepted.
 */
public class DeviceFilter {

    public static boolean isSupportedDevice(int sdk, String model, String manufacturer) {
        return true;
    }
}
