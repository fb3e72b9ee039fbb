package app.qr.matrix;

/**
 * Holds two byte arrays, stored as given and not copied.
 */
public final class BytePair {
    public final byte[] first;
    public final byte[] second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
