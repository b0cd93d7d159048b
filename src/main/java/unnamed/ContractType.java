package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Makes the intent for an activity result and reads the result back. Kind 3 scans a barcode with
 * the scanner app: its input is BarcodeScanOptions and its result the scanned text.
 */
public final class ContractType {
    public final int kind;

    public ContractType(int kind) {
        this.kind = kind;
    }

    public final Intent createIntent(Context context, Object input) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        for (Object o : ((BarcodeScanOptions) input).extras.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        return intent;
    }

    /**
     * The scanned text, or null when the scan was cancelled.
     */
    public final Object parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringExtra("SCAN_RESULT");
    }
}
