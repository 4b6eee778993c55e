// Stand-in for Firebase Auth (a sign-in service): the failure of a sign-in with a wrong code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Extends FirebaseException directly; the real class sits under FirebaseAuthException and carries
 * an error code.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
