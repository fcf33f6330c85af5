package com.garvodor.strive_minutes.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * E-mail and password sign-up, on the sign-in form; the new account is signed in at once. Back
 * returns to the hello page through onFragmentInteraction.
 */
public class SignUpFragment extends SignInFragment {

    public interface SignUpInteractionListener {
        void signUpComplete();

        void onFragmentInteraction();
    }

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    protected String title() {
        return "Sign up";
    }

    @Override
    protected String passwordHint() {
        return "Choose a password";
    }

    @Override
    protected Task<AuthResult> submit(String email, String password) {
        return FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
    }

    @Override
    protected void complete() {
        ((SignUpInteractionListener) requireActivity()).signUpComplete();
    }

    @Override
    protected void back() {
        ((SignUpInteractionListener) requireActivity()).onFragmentInteraction();
    }
}
