// Stand-in for Google Sign-In's GoogleSignInAccount: an e-mail and the access granted to it.
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    final Set<String> grantedScopes = Collections.synchronizedSet(new HashSet<String>());

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    // Read back by the Firebase Auth stand-in's GoogleAuthProvider.
    public String getIdToken() {
        return "token:" + email;
    }
}
