// Stand-in for the crash reporter library com.nullwire.trace, not served by the registries here.
// On an uncaught exception it posts the stack trace to the given URL as a form
// (package_name, package_version, phone_model, android_version, stacktrace), waits a few seconds at
// most, then hands the exception on to the previous handler. It keeps no reports on the device.
package com.nullwire.trace;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ExceptionHandler {

    private static final int TIMEOUT_MS = 5000;

    private static boolean sRegistered;

    /**
     * Installs the reporting handler once per process; later calls do nothing.
     */
    public static synchronized void register(Context context, final String url) {
        if (sRegistered) {
            return;
        }
        sRegistered = true;

        final String packageName = context.getPackageName();
        String version = "unknown";
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (versionName != null) {
                version = versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String packageVersion = version;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                final String form = field("package_name", packageName)
                        + "&" + field("package_version", packageVersion)
                        + "&" + field("phone_model", Build.MODEL)
                        + "&" + field("android_version", Build.VERSION.RELEASE)
                        + "&" + field("stacktrace", trace.toString());

                Thread sender = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        post(url, form);
                    }
                });
                sender.start();
                try {
                    sender.join(TIMEOUT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    private static String field(String name, String value) {
        try {
            return name + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(String url, String form) {
        HttpURLConnection connection = null;
        try {
            byte[] body = form.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
