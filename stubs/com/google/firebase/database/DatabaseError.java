// Stand-in for the Firebase Realtime Database client (not served by a registry): the in-process database
// never cancels a listener, so no DatabaseError is ever handed out.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
