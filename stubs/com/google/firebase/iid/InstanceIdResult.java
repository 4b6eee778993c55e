// Stand-in for Firebase Instance ID (a push token service): the result holding the token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    /**
     * Firebase's result also has getId(), which this one lacks.
     */
    String getToken();
}
