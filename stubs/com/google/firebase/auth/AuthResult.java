// Stand-in for Firebase Auth (a sign-in service): the result of a phone sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
