package app.qr.matrix;

/**
 * A fixed-size grid of byte cells, used for matrix data. Cells are usually 0 or 1, and any other
 * value shows as blank when printed.
 */
public final class ByteMatrix {
    public final byte[][] cells;
    public final int width;
    public final int height;

    public ByteMatrix(int width, int height) {
        // Rows come first, so every accessor indexes as cells[y][x], and an x or y out of range
        // throws.
        this.cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return cells[y][x];
    }

    public void set(int x, int y, int n) {
        // The int is cast to byte, so values outside -128..127 wrap, for example 256 is stored as
        // 0.
        cells[y][x] = (byte) n;
    }

    public void setBoolean(int x, int y, boolean n) {
        cells[y][x] = (byte) (n ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each cell prints two characters. For example, a 2x1 matrix holding 0 and 1 prints " 0 1"
        // followed by a newline.
        StringBuilder result = new StringBuilder(2 * width * height + 2);

        for (int y = 0; y < height; y++) {
            byte[] bytes = cells[y];

            for (int x = 0; x < width; x++) {
                switch (bytes[x]) {

                    case 0: {
                        result.append(" 0");
                        break;
                    }

                    case 1: {
                        result.append(" 1");
                        break;
                    }

                    default: {
                        result.append("  ");
                    }
                }
            }
            result.append('\n');
        }

        return result.toString();
    }
}
