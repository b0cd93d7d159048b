/*
 * Exposes the top-left width-by-height window of a larger one-byte-per-pixel buffer whose rows lie
 * dataWidth bytes apart. The window can be read either as a packed array or row by row.
 */
package unnamed;

/**
 * A cropped region of a single image plane with one byte per pixel.
 */
public final class CroppedYuvPlane extends ImageRect {
    public final byte[] data;
    public final int dataWidth;
    public final int dataHeight;

    public CroppedYuvPlane(byte[] data, int dataWidth, int dataHeight,
                           int width, int height) {
        super(width, height);
        if (width > dataWidth || height > dataHeight) {
            ErrorUtils.throwIllegalArgument("Crop rectangle does not fit within image data.");
        }
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
    }

    @Override
    public final byte[] getData() {
        byte[] data = this.data;
        int width = this.width;
        int height = this.height;
        // With no crop, the backing array itself is returned rather than a copy.
        if (width == dataWidth && height == dataHeight) {
            return data;
        }
        byte[] newData = new byte[width * height];
        // Full-width rows are contiguous, so one copy of the first width*height bytes is enough.
        if (width == dataWidth) {
            System.arraycopy(data, 0, newData, 0, width * height);
            return newData;
        }
        // Otherwise row i starts at i*dataWidth in the source. For example, with dataWidth 640 and
        // width 320, row 1 reads bytes 640..959 into newData 320..639.
        for (int i = 0, offset = 0; i < height; i++, offset += dataWidth) {
            System.arraycopy(data, offset, newData, i * width, width);
        }
        return newData;
    }

    @Override
    public final byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= height) {
            ErrorUtils.throwIllegalArgument("Requested row is outside the image: " + y);
            return null;
        }
        int width = this.width;
        // A caller-supplied buffer is reused when it is long enough, avoiding an allocation per
        // row.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        int offset = y * dataWidth;
        System.arraycopy(data, offset, row, 0, width);
        return row;
    }
}
