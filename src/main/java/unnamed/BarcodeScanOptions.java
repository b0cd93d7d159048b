package unnamed;

import java.util.HashMap;

/**
 * Options of a barcode scan, each sent to the scanner as an extra of its intent.
 */
public final class BarcodeScanOptions {
    public final HashMap extras = new HashMap();
}
