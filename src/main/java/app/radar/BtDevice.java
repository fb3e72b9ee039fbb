package app.radar;

import java.util.Objects;

/**
 * A Bluetooth device picked for auto start. Two devices are the same when their addresses are,
 * whatever name or alias they show.
 */
public class BtDevice {
    public String name;
    public String alias;
    public String address;

    public BtDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BtDevice && Objects.equals(address, ((BtDevice) o).address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }
}
