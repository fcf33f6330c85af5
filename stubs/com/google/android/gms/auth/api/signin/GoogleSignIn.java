// Stand-in for Google Sign-In: the accounts chosen so far, the last one signed in, and their grants.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {

    private static final String DEVICE_ACCOUNT = "owner@gmail.example";

    static GoogleSignIn instance;

    private final Map<String, GoogleSignInAccount> accounts = new HashMap<>();
    private volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    private static synchronized GoogleSignIn get() {
        if (instance == null) {
            instance = new GoogleSignIn();
        }
        return instance;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return get().lastAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null && account.grantedScopes.containsAll(options.getImpliedScopes());
    }

    // The consent is taken as given at once and no result comes back to the activity. Without a
    // signed-in account the real dialog first lets the user choose one; here the device's account
    // is chosen and becomes the last signed-in one.
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, FitnessOptions options) {
        if (account == null) {
            account = signIn(DEVICE_ACCOUNT);
        }
        account.grantedScopes.addAll(options.getImpliedScopes());
    }

    // With nobody signed in, the device's account, which holds no grants yet.
    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        GoogleSignInAccount account = get().lastAccount;
        return account != null ? account : new GoogleSignInAccount(DEVICE_ACCOUNT);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    // The answer to getSignInIntent() names the chosen account in the extra "email".
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "No account was chosen")));
        }
        return Tasks.forResult(signIn(email));
    }

    private static GoogleSignInAccount signIn(String email) {
        GoogleSignIn state = get();
        synchronized (state) {
            GoogleSignInAccount account = state.accounts.get(email);
            if (account == null) {
                account = new GoogleSignInAccount(email);
                state.accounts.put(email, account);
            }
            state.lastAccount = account;
            return account;
        }
    }
}
