// Stand-in for Firebase Authentication's AuthResult: what a finished sign-in hands back; the app reads
// the signed-in user from FirebaseAuth instead.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
