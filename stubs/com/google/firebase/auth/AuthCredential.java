// Stand-in for Firebase Authentication's AuthCredential: the Google account e-mail a sign-in proves.
package com.google.firebase.auth;

public class AuthCredential {

    final String email;

    AuthCredential(String email) {
        this.email = email;
    }
}
