// Stand-in for Firebase Authentication: e-mail/password and Google accounts kept for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // by lower-case e-mail
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Firebase rejects an empty e-mail or password, a badly formed e-mail and a password under six
     * characters; none is checked here, and failures are plain FirebaseException, not its
     * FirebaseAuth subclasses.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        email = email.toLowerCase(Locale.ROOT);
        if (accounts.containsKey(email)) {
            return fail("This e-mail already has an account");
        }
        FirebaseUser user = new FirebaseUser(email, password);
        accounts.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            return fail("No account has this e-mail");
        }
        // A Google-only account has no password, so it never matches.
        if (!password.equals(user.password)) {
            return fail("Wrong password");
        }
        return signIn(user);
    }

    // Signs in to the account of the credential's Google e-mail, creating it the first time.
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.email == null) {
            return fail("The Google account could not be read");
        }
        String email = credential.email.toLowerCase(Locale.ROOT);
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            user = new FirebaseUser(email, null);
            accounts.put(email, user);
        }
        return signIn(user);
    }

    public void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    private static Task<AuthResult> fail(String message) {
        return Tasks.forException(new FirebaseException(message));
    }
}
