/*
 * Sets up crash reporting and process-wide defaults when the app starts. attachBaseContext
 * configures ACRA to send key-value reports through MyCrashSenderFactory, with a toast and a
 * weekly rate limit. onCreate then installs an accept-all cookie handler and puts a filtering
 * uncaught-exception handler in front of whichever default handler was present. That filter tags
 * each crash with the ROM build string and package name, then forwards it to the saved handler
 * unless it matches one specific Play services failure on a thread whose id is not 1.
 */
package com.norrivex.provisioner;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.LimiterConfigurationBuilder;
import org.acra.config.ToastConfigurationBuilder;
import org.acra.data.StringFormat;

/**
 * Application class responsible for initializing CrashReporter
 */
@AcraCore(reportSenderFactoryClasses = {MyCrashSenderFactory.class})
public class MyApplication extends Application {
    private static String TAG = MyApplication.class.getSimpleName();
    private Thread.UncaughtExceptionHandler defaultUEH;
    // Relies on onCreate having stored defaultUEH first, since every forwarded crash goes to that
    // saved handler.
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // Added before forwarding so the values can appear under the CUSTOM_DATA field
            // requested in attachBaseContext.
            ACRA.getErrorReporter().putCustomData("ROM", Build.DISPLAY);
            ACRA.getErrorReporter().putCustomData("packageName", getApplicationContext().getPackageName());

            // Crashes on the thread with id 1 are always forwarded, never filtered.
            if (thread.getId() == 1) {
                defaultUEH.uncaughtException(thread, e);
            } else {
                String className = null;
                if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                    // The top frame as text, e.g. "pkg.Class.method(File.java:10)", which is
                    // checked for the gms package below.
                    className = e.getStackTrace()[0].toString();
                }
                // Swallow the known "Results have already been set" crash from Google Play services on background threads
                if (className == null || e.getMessage() == null
                        || !e.getMessage().contains("Results have already been set")
                        || !className.contains("com.google.android.gms")) {
                    // Forwarded when any of the four tests fails; only a crash whose message and
                    // top frame both match is dropped.
                    defaultUEH.uncaughtException(thread, e);
                }
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Any failure during ACRA setup is printed and swallowed, so the app still starts without
        // crash reporting.
        try {
            ReportField[] fields = {
                    ReportField.APP_VERSION_CODE,
                    ReportField.APP_VERSION_NAME,
                    ReportField.ANDROID_VERSION,
                    ReportField.PHONE_MODEL,
                    ReportField.CUSTOM_DATA,
                    ReportField.STACK_TRACE,
                    ReportField.LOGCAT};

            CoreConfigurationBuilder configBuilder = new CoreConfigurationBuilder(this)
                    .setBuildConfigClass(BuildConfig.class)
                    .setReportFormat(StringFormat.KEY_VALUE_LIST);


            configBuilder.getPluginConfigurationBuilder(ToastConfigurationBuilder.class)
                    .setResText(R.string.crash_toast_text)
                    .setEnabled(true);

            // Within each 7-day window this allows at most 25 reports in total, 10 per exception
            // class, 5 per identical stack trace and 5 failed sends; a crash over a limit shows
            // the ignored-crash toast instead.
            configBuilder.getPluginConfigurationBuilder(LimiterConfigurationBuilder.class)
                    .setPeriodUnit(TimeUnit.DAYS)
                    .setPeriod(7)
                    .setOverallLimit(25)
                    .setExceptionClassLimit(10)
                    .setStacktraceLimit(5)
                    .setFailedReportLimit(5)
                    .setResIgnoredCrashToast(R.string.crash_again_toast_text)
                    .setEnabled(true);
            configBuilder.setReportContent(fields);
            ACRA.init(this, configBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory()");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A null store selects the default in-memory cookie store, so cookies last only for this
        // process.
        java.net.CookieManager cm = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cm);

        // Saves whatever handler is the default at this point, including any installed during
        // attachBaseContext.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        // No checks are enabled on the builder, so the VM policy set here detects nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }
}
