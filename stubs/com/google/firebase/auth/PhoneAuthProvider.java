// Stand-in for Firebase Auth phone sign-in (a sign-in service): verifyPhoneNumber makes a random 6-digit code
// for the number, logs it (tag PhoneAuthProvider) in place of sending an SMS, and hands a verification id to
// onCodeSent on the given executor.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    /** verification id -> {number, code} */
    private static final Map<String, String[]> sent = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * timeout and unit are ignored here, and onVerificationCompleted and onVerificationFailed are
     * never called. The real provider can reject a bad number or verify the number without the
     * typed code.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, final Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (sent) {
            sent.put(verificationId, new String[]{phoneNumber, code});
        }
        Log.i("PhoneAuthProvider", "Verification code for " + phoneNumber + ": " + code);
        new Handler(Looper.getMainLooper()).post(() -> executor.execute(
                () -> callbacks.onCodeSent(verificationId, new ForceResendingToken())));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The verified number when the credential's code is the one sent for its id, else null. */
    static String numberFor(PhoneAuthCredential credential) {
        synchronized (sent) {
            String[] entry = sent.get(credential.verificationId);
            return entry != null && entry[1].equals(credential.getSmsCode()) ? entry[0] : null;
        }
    }

    /**
     * Lacks onCodeAutoRetrievalTimeOut, which the real callbacks class also offers.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
