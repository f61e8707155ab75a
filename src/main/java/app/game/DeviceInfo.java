/*
 * Reads the device name once from the MIDlet-Description property so other code, such as
 * SoundPlayer, can test for a specific device.
 */
package app.game;

public final class DeviceInfo {

	public static String deviceName = "";

	// the device name is the last comma-separated part of the MIDlet description
	public static void loadDeviceName() {
		String description = null;

		// Any exception leaves deviceName unchanged, initially empty.
		try {
			if((description = XMidlet.instance.getAppProperty("MIDlet-Description")) != null) {
				deviceName = description.substring(description.lastIndexOf(44) + 1, description.length()).trim();
			}
		} catch (Exception e) {
		}

		System.out.println("device=" + deviceName);
	}

	public static boolean isDevice(String name) {
		if(deviceName == null) {
			return false;
		} else {
			return deviceName.equals(name);
		}
	}
}
