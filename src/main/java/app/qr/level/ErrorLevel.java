/*
 * Lists the four QR error-correction levels, each carrying its two-bit format value.
 */
package app.qr.level;

public enum ErrorLevel {

    L(0b01),

    M(0b00),

    Q(0b11),

    H(0b10);

    public final int bits;

    private ErrorLevel(int bits) {
        this.bits = bits;
    }
}
