/*
 * A plain pair that BluetoothModule's receiver copies from a discovered device and hands to the
 * screen's onDeviceFound.
 */
package bluetooth;

/**
 * A Bluetooth device found by discovery: its name (null when it has none) and its address.
 */
public class DeviceInfo {

    public String name = null;
    public String address = null;

    public DeviceInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
