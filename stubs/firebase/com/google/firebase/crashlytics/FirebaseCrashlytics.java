/*
 * Stand-in for Firebase Crashlytics' FirebaseCrashlytics (firebase-crashlytics is not served),
 * written from the app's callers (VCCommandActivity, VCCommandActivitySlider, utils/ErrorReport:
 * log and recordException). Plain crash-report stand-in: it keeps the latest log lines, and records
 * each exception locally together with the log lines that came before it, writing it to the
 * device log; nothing is sent.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final int MAX_LOG_LINES = 200;
    private static final int MAX_REPORTS = 50;

    private static FirebaseCrashlytics sInstance;

    private final ArrayDeque<String> mLog = new ArrayDeque<>();
    private final ArrayDeque<Report> mReports = new ArrayDeque<>();

    private static class Report {
        final long time;
        final Throwable throwable;
        final List<String> log;

        Report(long time, Throwable throwable, List<String> log) {
            this.time = time;
            this.throwable = throwable;
            this.log = log;
        }
    }

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    /** Keeps the line (the oldest go once MAX_LOG_LINES are held). */
    public synchronized void log(String message) {
        if (mLog.size() == MAX_LOG_LINES) {
            mLog.removeFirst();
        }
        mLog.addLast(System.currentTimeMillis() + " " + message);
    }

    /** Records a non-fatal exception with the log lines kept so far. */
    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "recordException called with null");
            return;
        }
        if (mReports.size() == MAX_REPORTS) {
            mReports.removeFirst();
        }
        mReports.addLast(new Report(System.currentTimeMillis(), throwable, new ArrayList<>(mLog)));
        Log.e(TAG, "non-fatal recorded (" + mReports.size() + " held), last log line: " + mLog.peekLast(), throwable);
    }
}
