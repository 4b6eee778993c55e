// Stand-in for Firebase's base exception (the Firebase SDK is not used here): the failure type of the phone
// sign-in and storage stand-ins.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
