// Stand-in for Firebase Instance ID, which no registry here serves: hands out the device token
// kept in a static field (null, as before registration, unless a test sets one).
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
