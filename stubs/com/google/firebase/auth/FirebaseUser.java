// Stand-in for Firebase Authentication's FirebaseUser: one account with a uid fixed at creation.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String email;
    final String password; // null for an account made through Google

    FirebaseUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    // Accounts here are only ever made with an e-mail or a Google account.
    public boolean isAnonymous() {
        return false;
    }
}
