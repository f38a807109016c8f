// Stand-in for the Play licence check (the checker of the licensing library that the app keeps in
// this package): the Play licence server can't be had and always refuses, so every check ends in
// callback.dontAllow(Policy.NOT_LICENSED). The answer arrives on the main thread through the app's
// ResponseTask; a TimeoutTask stands by in case no answer comes.
package com.pelrotia.app.grade4.math.util.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.util.HashSet;
import java.util.Set;

public class LicenseChecker {

    private static final long TIMEOUT_MILLIS = 10000;

    final Context context;
    final Set<Validator> checksInProgress = new HashSet<Validator>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.context = context;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        Validator validator = new Validator(callback);
        checksInProgress.add(validator);
        ResponseHandler responseHandler = new ResponseHandler(this, validator);
        handler.postDelayed(responseHandler.timeoutTask, TIMEOUT_MILLIS);
        handler.post(new ResponseTask(responseHandler, Policy.NOT_LICENSED, null, null));
    }

    synchronized void handleTimeout(Validator validator) {
        validator.verify(context, Policy.NOT_LICENSED, null, null);
    }

    static void removeValidator(LicenseChecker checker, Validator validator) {
        synchronized (checker) {
            checker.checksInProgress.remove(validator);
        }
    }

    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        checksInProgress.clear();
    }

    /** Hands the licence server's answer on to the callback of one check. */
    static class Validator {
        private final LicenseCheckerCallback callback;

        Validator(LicenseCheckerCallback callback) {
            this.callback = callback;
        }

        void verify(Context context, int responseCode, String signedData, String signature) {
            callback.dontAllow(responseCode);
        }
    }

    /** One check in progress: its validator and its pending timeout. */
    static class ResponseHandler {
        final LicenseChecker checker;
        final Validator validator;
        final TimeoutTask timeoutTask;

        ResponseHandler(LicenseChecker checker, Validator validator) {
            this.checker = checker;
            this.validator = validator;
            this.timeoutTask = new TimeoutTask(this, checker);
        }

        void clearTimeout() {
            checker.handler.removeCallbacks(timeoutTask);
        }
    }
}
