// Stand-in for Firebase Authentication's GoogleAuthProvider: turns a Google id token into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private static final String TOKEN_PREFIX = "token:"; // GoogleSignInAccount.getIdToken() of the stand-in

    // Like a real id token, the token carries the account's e-mail; a token without one proves nothing.
    public static AuthCredential getCredential(String idToken, String accessToken) {
        boolean valid = idToken != null && idToken.startsWith(TOKEN_PREFIX) && idToken.length() > TOKEN_PREFIX.length();
        return new AuthCredential(valid ? idToken.substring(TOKEN_PREFIX.length()) : null);
    }
}
