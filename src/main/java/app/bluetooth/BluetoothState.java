/*
 * Keeps a static set of connected Bluetooth devices, which starts empty and is replaced by
 * assigning the field.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public class BluetoothState {

	public static Set<BluetoothDevice> connectedDevices;

	static {
		UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		// The empty set cannot be modified, so adding a device needs a new set.
		connectedDevices = Collections.emptySet();
	}
}
