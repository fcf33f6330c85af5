/*
 * One form layout with e-mail, password, submit and back. title, passwordHint, submit, complete
 * and back are the hooks SignUpFragment overrides to reuse the form. signIn checks locally, in
 * order, that the e-mail is present, that it matches StaticValues.EMAIL_PATTERN and that a
 * password is present. It stops at the first failure with an error on that field, and only then
 * runs the Firebase task. complete and back cast the host Activity to the listener, so the host
 * must implement it.
 */
package com.garvodor.strive_minutes.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.StaticValues;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * E-mail and password sign-in. Back returns to the hello page through onFragmentInteraction.
 */
public class SignInFragment extends Fragment {

    /**
     * Bound in onCreateView and read only in signIn.
     */
    private EditText mEmail, mPassword;

    /**
     * Host contract for the sign-in screen; the sign-up screen uses its own interface with the
     * same back method.
     */
    public interface SignInInteractionListener {
        void signInComplete();

        void onFragmentInteraction();
    }

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_form, container, false);
        ((TextView) view.findViewById(R.id.account_title)).setText(title());
        mEmail = view.findViewById(R.id.account_email);
        mPassword = view.findViewById(R.id.account_password);
        Button submit = view.findViewById(R.id.account_submit);
        submit.setText(title());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        view.findViewById(R.id.account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        return view;
    }

    private void signIn() {
        // The e-mail is trimmed but the password is not, so spaces count as part of the password.
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (email.isEmpty()) {
            mEmail.setError("Enter your e-mail");
            return;
        }
        // String.matches needs the whole trimmed address to fit the pattern, not just a part of
        // it.
        if (!email.matches(StaticValues.EMAIL_PATTERN)) {
            mEmail.setError("Enter a valid e-mail");
            return;
        }
        if (password.isEmpty()) {
            // Goes through the hook, so the sign-up form shows its own message.
            mPassword.setError(passwordHint());
            return;
        }
        // On failure the form stays, with the reason in a Toast.
        submit(email, password)
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Only a successful Firebase task reaches the host; the form stays
                        // otherwise.
                        if (task.isSuccessful()) {
                            complete();
                        } else {
                            Toast.makeText(getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Hook for the heading and button text.
     */
    protected String title() {
        return "Login";
    }

    /**
     * Hook for the empty-password error text.
     */
    protected String passwordHint() {
        return "Enter your password";
    }

    /**
     * Hook that starts the Firebase call; here it signs in an existing account.
     */
    protected Task<AuthResult> submit(String email, String password) {
        return FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
    }

    /**
     * Throws ClassCastException if the host does not implement SignInInteractionListener.
     */
    protected void complete() {
        ((SignInInteractionListener) requireActivity()).signInComplete();
    }

    /**
     * Hands navigation back to the host rather than popping the fragment here.
     */
    protected void back() {
        ((SignInInteractionListener) requireActivity()).onFragmentInteraction();
    }
}
