/*
 * Supplies ACRA with a report sender that POSTs each crash report, formatted as a key-value list,
 * to ERROR_REPORTING_URL; enabled returns true regardless of the configuration.
 */
package com.norrivex.provisioner;

import android.content.Context;

import org.acra.config.CoreConfiguration;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class MyCrashSenderFactory implements ReportSenderFactory {
    private static final String TAG = "MyCrashSenderFactory";

    /**
     * Public and non-final, so other code can reassign it; each create call reads the value
     * current at that moment.
     */
    public static String ERROR_REPORTING_URL = "https://api.crash-reports.example/api/error_report.php";

    @Override
    public ReportSender create(Context context, CoreConfiguration config) {
        return new HttpSender(config, HttpSender.Method.POST, StringFormat.KEY_VALUE_LIST, ERROR_REPORTING_URL);
    }

    @Override
    public boolean enabled(CoreConfiguration config) {
        return true;
    }
}
