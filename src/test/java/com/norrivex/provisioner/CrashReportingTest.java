/*
 * Checks two things MyApplication sets up: the ACRA sender built by MyCrashSenderFactory, and the
 * default uncaught-exception handler it installs. The first test pulls ACRA's live configuration
 * out by reflection and builds a report for a fresh exception. It sends that report to a loopback
 * server, then reads the form-encoded POST body. The second test records what the installed
 * handler passes on. It shows the handler drops exactly one crash: the known message, thrown from
 * TaskCompletionSource, off the main thread.
 */
package com.norrivex.provisioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.builder.ReportBuilder;
import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.data.CrashReportDataFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ACRA as MyApplication sets it up, and MyApplication's uncaught-exception filter.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {

    @Test
    public void reportIsPostedAsKeyValueList() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the method and raw body of each request; length -1 tells HttpServer there is no
        // response body.
        server.createContext("/report", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Points the reporting URL at the local server before the sender is created.
            MyCrashSenderFactory.ERROR_REPORTING_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
            Application app = RuntimeEnvironment.getApplication();
            // the configuration that MyApplication gave ACRA
            Object scheduler = ACRA.getErrorReporter().getReportScheduler();
            // Reads the scheduler's config field reflectively to get ACRA's configuration as
            // MyApplication built it.
            Field field = scheduler.getClass().getDeclaredField("config");
            field.setAccessible(true);
            CoreConfiguration config = (CoreConfiguration) field.get(scheduler);
            CrashReportData report = new CrashReportDataFactory(app, config)
                    .createCrashData(new ReportBuilder().exception(new IllegalStateException("report me")));

            // send is called directly on the test thread, and exactly one request is expected once
            // it returns.
            new MyCrashSenderFactory().create(app, config).send(app, report);

            assertEquals(1, requests.size());
            // The body is form-encoded; decoding turns it back into NAME=value pairs joined by &.
            String request = URLDecoder.decode(requests.get(0), "UTF-8");
            assertTrue(request.startsWith("POST "));
            assertTrue(request.contains("STACK_TRACE=java.lang.IllegalStateException: report me"));
            // The trailing & checks that each version value ends there and another field follows,
            // e.g. it matches 21 and not 210.
            assertTrue(request.contains("APP_VERSION_CODE=21&"));
            assertTrue(request.contains("APP_VERSION_NAME=1.4&"));
            // Each configured report field that the factory actually collected must appear as a
            // key; fields absent from the report are skipped.
            for (ReportField reported : config.reportContent()) {
                assertTrue(reported.name(), !report.containsKey(reported) || request.contains(reported.name() + "="));
            }
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            server.stop(0);
        }
    }

    /**
     * Builds an exception whose single stack frame names topClass, so the cases below differ only
     * in message and top frame class.
     */
    private static Throwable thrown(String message, String topClass) {
        Throwable e = new IllegalStateException(message);
        e.setStackTrace(new StackTraceElement[]{new StackTraceElement(topClass, "setResult", "Source.java", 1)});
        return e;
    }

    @Test
    public void filterSwallowsOnlyTheKnownBackgroundCrash() {
        // The previous default handler is restored in finally so later tests keep their own.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> forwarded = new ArrayList<>();
        try {
            // Robolectric already ran MyApplication.onCreate when it built the app; running it
            // again here wraps this recording handler, so whatever the filter forwards lands in
            // forwarded.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> forwarded.add(e));
            ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
            Thread.UncaughtExceptionHandler filter = Thread.getDefaultUncaughtExceptionHandler();
            // Never started; only its identity as a non-main thread matters.
            Thread background = new Thread(() -> { });
            // The thread with id 1 is taken as the main thread; get() throws if no such thread is
            // listed.
            Thread main = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getId() == 1).findFirst().get();

            Throwable known = thrown("Results have already been set", "com.google.android.gms.tasks.TaskCompletionSource");
            Throwable otherMessage = thrown("Something else", "com.google.android.gms.tasks.TaskCompletionSource");
            Throwable noMessage = thrown(null, "com.google.android.gms.tasks.TaskCompletionSource");
            Throwable otherFrame = thrown("Results have already been set", "com.norrivex.provisioner.Worker");
            // On a background thread, changing the message, removing it or changing the top class
            // each lets the crash through; only known is dropped.
            for (Throwable e : new Throwable[]{known, otherMessage, noMessage, otherFrame}) {
                filter.uncaughtException(background, e);
            }
            // The same known crash on the main thread is forwarded, so the list ends with it.
            filter.uncaughtException(main, known);

            assertEquals(Arrays.asList(otherMessage, noMessage, otherFrame, known), forwarded);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
