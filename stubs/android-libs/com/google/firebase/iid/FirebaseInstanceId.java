package com.google.firebase.iid;

import java.util.UUID;

// Stand-in for firebase-iid's FirebaseInstanceId: one token, made once per process.
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
