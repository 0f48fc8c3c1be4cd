/*
 * Collects diagnostics, sends them as encrypted form posts, and keeps a local tracker log file.
 * Crash and handled-exception reports go through sendReportAsync on a new thread. Error-code
 * reports go through sendErrorReport on the caller's thread, which first reads tracker.log. Both
 * build a device summary, encrypt it with a key cut from an MD5 of a fixed string, and hand the
 * form body to postReport. Instance methods append timestamped entries to the same tracker.log
 * through a shared static buffer and a per-instance stream that is reopened when the file passes
 * 256 KB. enqueueErrorCode passes an error code to LogIntentService as queued work.
 */
package com.seltavio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.text.format.Time;
import android.util.Log;

import com.seltavio.beautycamera.service.LogIntentService;
import com.seltavio.beautycamera.settings.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

public class ErrorReporter2 {
    private File logFile;
    private FileOutputStream logStream;
    private Context context;

    /**
     * Shared by every instance and guarded by the class lock in log. It is emptied right after
     * each entry is copied out, so it holds at most one pending entry.
     */
    private static StringBuilder logBuffer = new StringBuilder();

    public ErrorReporter2(Context context) {
        this.context = context;
    }

    /**
     * Builds and posts on a new thread so the caller is not blocked by network I/O. A null report
     * from a hashing or encryption failure ends the thread without posting.
     */
    public static void sendReportAsync(final Context context, final Throwable e, final boolean isCrash) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = buildCrashReport(context, e, isCrash);
                if (data == null) {
                    return;
                }
                postReport(context, data);
            }
        }).start();
    }

    /**
     * Does all its work, including the blocking post, on the calling thread. Nothing is sent when
     * tracker.log is missing or unreadable or when the report cannot be built.
     */
    public static void sendErrorReport(Context context, int errorCode) {
        StringBuilder sb = readTrackerLog(context);
        if (sb == null) {
            return;
        }
        String data = buildErrorReport(context, sb.toString(), errorCode);
        if (data == null) {
            return;
        }
        postReport(context, data);
    }

    /**
     * Returns a form body shaped as to=<encoded address>&version=<code>&data=<encoded ciphertext>,
     * or null if hashing or encryption fails. The plaintext holds the stack trace of e, device
     * figures and the ErrorLogger tracker text.
     */
    private static String buildCrashReport(Context context, Throwable e, boolean isCrash) {
        int versionCode = 46;// fallback when package info is unavailable

        String version = "unknown";
        try {
            // On NameNotFoundException the name stays "unknown", the code keeps its fallback, and
            // the report is still built.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = "v" + pi.versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        StringBuffer slog = new StringBuffer();
        final String mail = "reports@mail.example";
        slog.append("to=" + URLEncoder.encode(mail));
        slog.append("&version=" + versionCode);
        slog.append("&data=");

        final String text = "email=" + mail;
        Md5Hasher md5Hasher = new Md5Hasher();
        String hashed = md5Hasher.hashMd5(text);
        // An MD5 hex digest has 32 characters, so this check only rejects the empty string that
        // hashMd5 returns when MD5 is unavailable.
        if (hashed == null || hashed.equals("") || hashed.length() < 16) {
            return null;
        }

        // The key is the first 16 hex characters of the digest. It depends only on the fixed
        // address, so every report uses the same key.
        String key = hashed.substring(0, 16);

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        StringBuffer crashReport = new StringBuffer();
        crashReport.append("BeautyCamera");
        // The header tag tells crashes apart from handled exceptions and is followed by the
        // version name and code.
        if (isCrash) {
            crashReport.append("_Crash_");
        } else {
            crashReport.append("_HandledException_");
        }
        // Plaintext layout is a header line, then a blank line, then comma-separated device
        // figures ending with the short time zone name, then the stack trace, then the ErrorLogger
        // tracker text. Free Memory comes from StorageInfo and is 100 when it can't be read.
        crashReport.append(version + "_" + versionCode + "\n\n")
                .append("Model:" + Build.MODEL)
                .append(",OS:v" + Build.VERSION.RELEASE)
                .append(",ScreenSize:" + context.getResources().getDisplayMetrics().widthPixels).append(
                "x" + context.getResources().getDisplayMetrics().heightPixels)
                .append(",Screen density:" + context.getResources().getDisplayMetrics().densityDpi)
                .append(",Free Memory:" + new StorageInfo().getFreeStorageMb() + "M,")
                .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
                .append("\n\n").append(result.getBuffer()).append("\n\n")
                .append("Tracker:" + ErrorLogger.getTrackerLog() + "\n");

        final String stackToPost = crashReport.toString();
        // The full plaintext is also written to the debug log before encryption.
        Log.d("LogUtils", stackToPost);

        // A null result from CryptoUtils.encrypt drops the report. Otherwise the encoded bytes
        // become the data field, which is the last parameter.
        byte[] encoded = CryptoUtils.encrypt(key, stackToPost);
        if (encoded == null) {
            return null;
        }

        slog.append(CryptoUtils.encodeToString(encoded));

        String data = slog.toString();
        return data;
    }

    /**
     * Uses the same key, form fields and device line as buildCrashReport. The header carries the
     * error code, and trackerLogData (tracker.log contents when called from sendErrorReport) takes
     * the place of the stack trace.
     */
    public static String buildErrorReport(Context context, String trackerLogData, int errorCode) {
        int versionCode = 46;// fallback when package info is unavailable

        String version = "unknown";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = "v" + pi.versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        StringBuffer slog = new StringBuffer();
        final String to = "reports@mail.example";
        slog.append("to=" + URLEncoder.encode(to));
        slog.append("&version=" + versionCode);
        slog.append("&data=");

        final String queryText = "email=" + to;
        Md5Hasher md5Hasher = new Md5Hasher();
        String hashed = md5Hasher.hashMd5(queryText);
        if (hashed == null || hashed.equals("") || hashed.length() < 16) {
            return null;
        }

        String key = hashed.substring(0, 16);

        StringBuffer errorReport = new StringBuffer();
        errorReport.append("BeautyCamera_ErrorReport (");
        errorReport.append(version);
        errorReport.append(") ");
        errorReport.append("ErrorCode:").append(errorCode)
                .append("\n\n")
                .append("Model:" + Build.MODEL)
                .append(",OS:v" + Build.VERSION.RELEASE)
                .append(",ScreenSize:" + context.getResources().getDisplayMetrics().widthPixels).append(
                "x" + context.getResources().getDisplayMetrics().heightPixels)
                .append(",Screen density:" + context.getResources().getDisplayMetrics().densityDpi)
                .append(",Free Memory:" + new StorageInfo().getFreeStorageMb() + "M,")
                .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
                .append("\n\n").append(trackerLogData).append("\n\n")
                .append("Tracker:" + ErrorLogger.getTrackerLog() + "\n");

        final String stackToPost = errorReport.toString();
        Log.d("LogUtils", stackToPost);

        byte[] encoded = CryptoUtils.encrypt(key, stackToPost);
        if (encoded == null) {
            return null;
        }

        slog.append(CryptoUtils.encodeToString(encoded));

        String data = slog.toString();

        return data;
    }

    /**
     * Sends data as the body of a form-encoded POST to the address stored under ErrorReportUrl, or
     * to the built-in one. Every Exception and Error is caught and printed, so a failed send is
     * silent to the caller.
     */
    public static void postReport(Context context, String data) {
        OutputStream out = null;
        InputStreamReader in = null;

        URL url;
        try {
            // The address can be set under "ErrorReportUrl" in the default preferences.
            url = new URL(Preferences.getString(context, "ErrorReportUrl", "http://www.reports.example/errorreport_bc.php"));

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            // Each limit is 10 000 ms and bounds connecting and reading separately.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Charset", "utf-8");
            out = urlConnection.getOutputStream();
            // The bytes use the platform default charset.
            out.write(data.getBytes());

            // getResponseCode completes the request. The body is read only for 200 and is used
            // just for logging.
            int responseCode = urlConnection.getResponseCode();
            Log.e("LogUtils", "ResponseCode :" + responseCode);
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = new InputStreamReader(urlConnection.getInputStream());
                int length;
                char[] chars = new char[1024];
                StringBuffer responseLog = new StringBuffer();
                while ((length = in.read(chars)) != -1) {
                    responseLog.append(chars, 0, length);
                }
                Log.e("LogUtils", "Response:" + responseCode + " " + responseLog.toString());
            }
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing happen here so the streams are released on every path,
            // including a failure after the output stream was opened.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the class. Returns null when the file is missing or any read fails. Each
     * line is re-terminated with \n, so the \r\n separators written by log come back as \n and the
     * leading separator gives an empty first line.
     */
    public synchronized static StringBuilder readTrackerLog(Context context) {
        // This is the same file that openLogFile writes to.
        File logFile = new File(FileUtils.getStorageDir(context), "tracker.log");

        if (!logFile.exists()) {
            return null;
        }
        FileInputStream fis = null;
        StringBuilder sb = new StringBuilder();
        try {
            fis = new FileInputStream(logFile);

            InputStreamReader isReader = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(isReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb;
    }

    /**
     * Keeps the open stream while the file is at most 262144 bytes, and past that closes it and
     * reopens. Example: at 300 000 bytes the stream is closed, the length test below is false, and
     * the file is opened without append, which truncates it to zero.
     */
    private void openLogFile() {
        if (logFile != null && logStream != null) {
            if (logFile.length() > 1024 * 256L) {
                try {
                    logStream.close();
                    logStream = null;
                    logFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        try {
            if (logFile == null) {
                logFile = new File(FileUtils.getStorageDir(context), "tracker.log");
            }

            // A log over 256 KB starts over instead of growing.
            logStream = new FileOutputStream(logFile, logFile.length() <= 1024 * 256L);
        } catch (Exception e) {
            // Any failure leaves both fields null, so writeToFile skips the write and the next
            // call tries to open the file again.
            e.printStackTrace();
            if (logStream != null) {
                try {
                    logStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                logStream = null;
            }
            logFile = null;
        }
    }

    /**
     * Null messages are dropped. Each entry is framed as \r\n, timestamp, "--", message. The class
     * lock covers only the buffer, and the file write happens after the lock is released.
     */
    public void log(String message) {
        if (message == null) {
            return;
        }
        try {
            String logsToWrite;
            synchronized (ErrorReporter2.class) {
                logBuffer.append("\r\n");
                logBuffer.append(getTimestamp()).append("--");
                logBuffer.append(message);
                logsToWrite = logBuffer.toString();
                logBuffer.setLength(0);
            }

            writeToFile(logsToWrite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens or rotates the file first. When no stream can be opened, the data is dropped without
     * any error reaching the caller.
     */
    public void writeToFile(String data) {
        try {
            openLogFile();
            if (logStream == null) {
                return;
            }
            // Encoded with the platform default charset.
            logStream.write(data.getBytes());
            logStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the code for LogIntentService under job id 1000. JobIntentService requires one fixed
     * id per service class, so any other enqueue for that service must use the same id.
     */
    public void enqueueErrorCode(int errorCode) {
        Intent intent = new Intent("com.seltavio.beautycamera.log.send.errorreport");
        intent.putExtra("ErrorCode", errorCode);
        JobIntentService.enqueueWork(context, LogIntentService.class, 1000, intent);
    }

    /**
     * Turns the trace of e into a single log entry, with \n changed to \r\n to match the entry
     * separator. Synchronized on this instance.
     */
    public synchronized void logException(Throwable e, boolean isCrash) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        final String stackTrace = result.getBuffer().toString();

        if (isCrash) {
            log("Crash:\n" + stackTrace.replaceAll("\n", "\r\n"));
        } else {
            log("HandledException:\n" + stackTrace.replaceAll("\n", "\r\n"));
        }
    }

    /**
     * Gives local time as year-month-day hour:minute:second. Time.month counts from 0, so January
     * (0) prints as 01. Locale.ENGLISH keeps the digits ASCII in every device locale.
     */
    public String getTimestamp() {
        Time time = new Time();
        time.setToNow();
        int year = time.year;
        int month = time.month + 1;
        int day = time.monthDay;
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
        String timestamp = String.format(Locale.ENGLISH, "%d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
        return timestamp;
    }
}
