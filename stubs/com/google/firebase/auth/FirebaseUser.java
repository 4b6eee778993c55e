// Stand-in for Firebase Auth (a sign-in service): the signed-in user, known by the verified phone number.
package com.google.firebase.auth;

/**
 * Only a phone number here; the real FirebaseUser also gives getUid and other profile fields.
 */
public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
