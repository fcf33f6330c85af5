/*
 * Three buttons: Login and Sign up only forward to the host through OnFragmentInteractionListener,
 * while the Google button starts the Google sign-in activity for a result. onActivityResult takes
 * the returned account, exchanges its id token with FirebaseAuth and calls googleLoginComplete
 * only when that succeeds. Each failure shows a Toast and leaves the page as it is. The host
 * Activity must implement the listener, since onAttach casts the context to it.
 */
package com.garvodor.strive_minutes.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garvodor.strive_minutes.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Welcome page: Login and Sign up open the e-mail forms, Google sign-in signs in here and then
 * tells the host.
 */
public class HelloFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code that marks the Google sign-in result; onActivityResult ignores any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Set in onAttach; every callback to the host goes through it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Host contract: the first two open the e-mail forms, and the third runs only after Firebase
     * accepts the Google credential.
     */
    public interface OnFragmentInteractionListener {
        void gotoLogin();

        void gotoSignUp();

        void googleLoginComplete();
    }

    public static HelloFragment newInstance() {
        return new HelloFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface throws ClassCastException here, at attach
        // time.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hello, container, false);
        view.findViewById(R.id.hello_login).setOnClickListener(this);
        view.findViewById(R.id.hello_sign_up).setOnClickListener(this);
        view.findViewById(R.id.hello_google).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hello_login:
                mListener.gotoLogin();
                break;
            case R.id.hello_sign_up:
                mListener.gotoSignUp();
                break;
            case R.id.hello_google:
                // Default sign-in options plus the account's e-mail address.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                Intent intent = GoogleSignIn.getClient(requireActivity(), gso).getSignInIntent();
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, RC_SIGN_IN);
                break;
            default:
                break;
        }
    }

    // The Google account's id token is exchanged for a Firebase sign-in.
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results meant for other requests pass through untouched.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // An unsuccessful task covers both a cancelled picker and a sign-in error.
        if (!task.isSuccessful()) {
            Toast.makeText(getContext(), "Google sign-in failed", Toast.LENGTH_SHORT).show();
            return;
        }
        GoogleSignInAccount account = task.getResult();
        // The Google id token becomes a Firebase credential; the access token is passed as null.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> authTask) {
                        if (authTask.isSuccessful()) {
                            mListener.googleLoginComplete();
                        } else {
                            // Shows Firebase's own failure message.
                            Toast.makeText(getContext(), authTask.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
