/*
 * Pushes the signed-in user's unsynced records to Google Fit as meditation sessions and then
 * closes itself. onCreate builds write-access fitness options and asks for consent if it is
 * missing; onActivityResult recreates the activity when consent is granted and finishes it when
 * consent is refused. Once consent exists, onStart reads "records/uid" ordered by startTime,
 * collects the records not flagged syncToGoogleFit into the shared recordList, and hands that list
 * to a background task. Each successful insert sets the record's flag in the database. The
 * activity finishes either when nothing needs syncing or once the task has issued every insert.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared by the permission checks in onCreate and onStart and by getAccountForExtension, so
     * all of them check the same two write scopes.
     */
    FitnessOptions fitnessOptions;

    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
    public static final String TAG = "BasicSessions";
    private static final int REQUEST_OAUTH_REQUEST_CODE = 1;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    public static final String SAMPLE_SESSION_NAME = "Afternoon run";
    /**
     * Belongs to this activity instance; recreate() makes a new instance, so the sync can run
     * again after consent is granted.
     */
    boolean isFirstTime = true;

    private FirebaseAuth mAuth;
    FirebaseUser firebaseUser;
    DatabaseReference mDatabaseRef;
    Query recordsQuery;
    ValueEventListener recordsListener;
    ArrayList<Record> recordList;

    GoogleApiClient mClient;

    GoogleSignInAccount gsa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hides the action bar when the theme provides one.
        ActionBar toolbar = getSupportActionBar();
        if(toolbar != null) {
            getSupportActionBar().hide();
        }

        mAuth=FirebaseAuth.getInstance();
        firebaseUser = mAuth.getCurrentUser();
        recordList = new ArrayList<>();

        // Write access for these two types; the sessions inserted below carry
        // TYPE_ACTIVITY_SEGMENT data.
        fitnessOptions =
                FitnessOptions.builder()
                        .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                        .build();

        // If the account lacks these permissions, a consent dialog is shown. Its outcome arrives
        // in onActivityResult with the same request code, and the sync waits for it.
        if (!GoogleSignIn.hasPermissions(
                        GoogleSignIn.getLastSignedInAccount(this),
                        fitnessOptions)) {
            Log.i(TAG, "permission to google fit false");
            GoogleSignIn.requestPermissions(
                    this,
                    111, // Request code for the enable Google Fit permission dialog
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions);
        } else {
            Log.i(TAG, "permisssion to Google fit true");
        }

        // Requires a signed-in Firebase user.
        String uid = firebaseUser.getUid();

         gsa = GoogleSignIn.getAccountForExtension(this,fitnessOptions);

        // The ordered query is used for reading; mDatabaseRef is used for writing each record's
        // flag by its key.
        recordsQuery = FirebaseDatabase.getInstance().getReference("records").child(uid)
                .orderByChild("startTime");

        mDatabaseRef = FirebaseDatabase.getInstance().getReference("records").child(uid);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Log.i(TAG, "Google fit permission is granted...");
            // onStart skipped the sync while consent was missing; starting again runs it now.
            recreate();
        } else if (requestCode == 111) {
            // Any other result for request 111, such as the user cancelling, closes the screen
            // without syncing.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Nothing is synced until the consent asked for in onCreate has been given.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
            return;
        }

        // The listener stays attached until onStop, and each successful sync writes
        // syncToGoogleFit into this node, which fires onDataChange again. isFirstTime makes sure
        // the list is built and sent only once per activity instance, so records are not inserted
        // twice.
        recordsQuery.addValueEventListener(recordsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(isFirstTime) {
                    isFirstTime = false;
                    recordList.clear();

                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        Record record = snapshot1.getValue(Record.class);
                        // The id is taken from the snapshot key, so the later flag write targets
                        // exactly this node.
                        record.setId(snapshot1.getKey());
                        // Example: records flagged true, false and false leave two entries in
                        // recordList.
                        if(!record.isSyncToGoogleFit()) {
                            recordList.add(record);
                        }
                    }

                    Log.i(TAG, "onDataChange: " + recordList.size());

                    if(!recordList.isEmpty()) {
                        insertingData();
                    } else {
                        // With nothing to sync, the activity closes at once.
                        finish();
                    }

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Still null when onStart returned early for lack of consent.
        if (recordsListener != null) {
            recordsQuery.removeEventListener(recordsListener);
        }
    }

    public void insertingData() {
        InsertIntoDataTask insertIntoDataTask = new InsertIntoDataTask();
        insertIntoDataTask.execute();
    }

    /**
     * doInBackground runs the loop on a worker thread and only issues the insert requests.
     * insertSession returns a Task, whose listeners run later.
     */
    private class InsertIntoDataTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                int count = 0;
                for(final Record record : recordList) {
                    // Each record gets a raw activity-segment data source tied to this app's
                    // package.
                    DataSource dataSource = new DataSource.Builder().
                            setAppPackageName(getPackageName()).
                            setDataType(DataType.TYPE_ACTIVITY_SEGMENT).
                            setType(DataSource.TYPE_RAW).
                            build();

                    DataSet dataSet = DataSet.create(dataSource);

                    // The interval runs from startTime to startTime plus duration, both in
                    // milliseconds. For example, a start of 1,000,000 and a duration of 600,000
                    // gives 1,000,000 to 1,600,000, which is ten minutes.
                    DataPoint dataPoint = dataSet.createDataPoint().
                            setTimeInterval(record.getStartTime(), record.getStartTime()+record.getDuration(),
                                    TimeUnit.MILLISECONDS);
                    // Sets the segment's activity to meditation.
                    dataPoint.getValue(Field.FIELD_ACTIVITY).setActivity("meditation");
                    dataSet.add(dataPoint);
                    Log.i(TAG, "count " + count);

                    // The session covers the same interval as the data point. The current time in
                    // milliseconds and the record's place in this loop are appended to the
                    // identifier so that each insert gets its own session id.
                    Session session = new Session.Builder().setName("Meditation").setDescription("Through Strive Minutes app").setIdentifier("strive_minutes_identifier"+System.currentTimeMillis()+"_"+count).setActivity("meditation").setStartTime(record.getStartTime(), TimeUnit.MILLISECONDS).setEndTime(record.getStartTime() + record.getDuration(), TimeUnit.MILLISECONDS).build();

                    SessionInsertRequest request = new SessionInsertRequest.Builder().setSession(session).addDataSet(dataSet).build();

                    // Uses whichever account was last signed in at the moment of the call.
                    Fitness.getSessionsClient(MainActivity.this, GoogleSignIn.getLastSignedInAccount(MainActivity.this))
                            .insertSession(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void success) {
                                    Log.d(TAG, "onSuccess: sucessssssssssssssssssss");
                                    // This write fires onDataChange again, and isFirstTime makes
                                    // that pass a no-op.
                                    mDatabaseRef.child(record.getId()).child("syncToGoogleFit").setValue(true);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the flag stays false, so the record is picked up again on
                            // a later run.
                            Log.i(TAG, "onFailure: "+e.getLocalizedMessage());
                        }
                    });

                    // count feeds both the session identifier and the log line.
                    count++;
                }

            } catch (Exception e) {
                // An exception while building one record's request skips all the records after it;
                // requests already sent keep their own outcome.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs once the loop has issued every request and does not wait for their success or
            // failure callbacks.
            finish();
        }
    }

}
