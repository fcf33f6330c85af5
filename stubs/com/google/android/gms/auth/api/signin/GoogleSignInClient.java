// Stand-in for Google Sign-In's GoogleSignInClient: the intent the host answers with the chosen account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    // Nothing on the device handles it; the result Intent carries the account's e-mail in "email".
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
