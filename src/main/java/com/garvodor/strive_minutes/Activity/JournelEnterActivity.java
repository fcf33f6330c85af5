/*
 * Edits one journal entry in one of three modes, chosen in onCreate from the intent extras. An
 * existing JournalItem under JOURNAL_CURRENT is edited in place. A "JournalNew" item is stored as
 * a new entry. A "Date"/"Duration" pair means the typed text is handed back to the caller as a
 * result and never stored. The flags isExist, isNewRecord and isRequested record the mode and
 * steer saveRecord, the discard button and the back key. A new record leads to BadgeActivity
 * whether it is saved or discarded; the other modes just finish.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class JournelEnterActivity extends AppCompatActivity {

    /**
     * Passed to setResult together with the "Response" extra, so a caller compares resultCode
     * against 99 rather than RESULT_OK.
     */
    public static final int RESULT_ID = 99;
    TextView mDateText;
    TextView mDurationText;
    EditText mJournalEditText;
    Button mSave;
    Button mDiscard;

    FirebaseAuth mAuth;
    FirebaseUser mUser;
    DatabaseReference databaseReference;
    JournalItem journalItem;
    JournalItem newJournalItem;
    SharedPreferenceOffline sharedPreferenceOffline;
    boolean isExist;
    boolean isNewRecord;
    boolean isRequested;

    ResTheme resTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journel_enter);

        mDateText = findViewById(R.id.journalEntryDate);
        mDurationText = findViewById(R.id.journelDurationText);
        mJournalEditText = findViewById(R.id.journalEntryEditText);
        mSave = findViewById(R.id.journalSaveButton);
        mDiscard = findViewById(R.id.journalDiscardButton);

        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);

        // Requires a signed-in user; entries are stored under journals/uid/id.
        databaseReference = FirebaseDatabase.getInstance().getReference("journals")
                .child(mUser.getUid());

        Intent intent = getIntent();

        journalItem = (JournalItem) intent.getSerializableExtra(JournalListActivity.JOURNAL_CURRENT);
        newJournalItem = (JournalItem) intent.getSerializableExtra("JournalNew");
        String requestDate = intent.getStringExtra("Date");
        String requestDuration = intent.getStringExtra("Duration");


        // The existing item takes precedence over the new item, which takes precedence over the
        // date request, so at most one flag ends up true. With no extras at all, all three stay
        // false and saving non-empty text does nothing.
        if(journalItem == null){
            isExist = false;
            //journal item is null then check for newJournalItem
            if (newJournalItem == null){
                isNewRecord = false;
                // Only the date is tested. The duration is shown as given with " MINS" appended,
                // so "15" is shown as "15 MINS".
                if (requestDate == null || requestDate.isEmpty()){
                    isRequested = false;
                } else {
                    isRequested = true;
                    mDateText.setText(requestDate);
                    mDurationText.setText(requestDuration + " MINS");
                }
            } else {
                isNewRecord = true;
                // A new record shows its own preformatted date and duration texts, and the edit
                // box starts empty.
                mDateText.setText(newJournalItem.getDateText());
                mDurationText.setText(newJournalItem.getDurationText());
            }
        } else {
            isExist = true;
            mDateText.setText(journalItem.getDateText());
            mDurationText.setText(journalItem.getDurationText());
            // When editing, the stored text is pre-filled so it can be changed.
            mJournalEditText.setText(journalItem.getJournalText());
        }

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRecord();
            }
        });

        mDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discarding a new record writes nothing but still moves on to BadgeActivity, the
                // same as saving it.
                if (isNewRecord) {
                    launchBadgeActivity();
                } else {
                    finish();
                }
            }
        });

        resTheme = ResTheme.getInstance(this);
        if(resTheme.checkForAmoled()) {
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }

    }

    private void doAmoled(){
        ConstraintLayout constraintLayout = findViewById(R.id.contentJournalEnter);
        constraintLayout.setBackgroundColor(getResources().getColor(resTheme.getColor()));
    }


    /**
     * finish removes this screen from the back stack, so going back from BadgeActivity does not
     * return here.
     */
    private void launchBadgeActivity() {
        Intent intent = new Intent(this, BadgeActivity.class);
        startActivity(intent);
        finish();
    }

    private void saveRecord() {
        // The text is trimmed first, so whitespace-only input such as "   " counts as empty and
        // gets the toast.
        String text = mJournalEditText.getText().toString().trim();

        if (!text.isEmpty()){
            if (isExist) {
                updateRecord(text);
            } else {
                if (isRequested) {
                    responseRecord(text);
                } else if (isNewRecord) {
                    addRecord(text);
                }
            }
        } else {
            // empty text is not allowed
            Toast.makeText(this,"enter journal data",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Nothing is written to the database; the caller receives the text under "Response" with
     * result code RESULT_ID.
     */
    private void responseRecord(String text){
        Intent intent = new Intent();
        intent.putExtra("Response",text);
        setResult(RESULT_ID,intent);
        finish();
    }

    /**
     * Writes the whole item under its own id, replacing whatever is stored at that key. The id
     * must already be set on the item passed in the intent.
     */
    private void addRecord(String text) {
        newJournalItem.setJournalText(text);

        databaseReference.child(newJournalItem.getId()).setValue(newJournalItem);

        Toast.makeText(this,"journal added",Toast.LENGTH_SHORT).show();
        launchBadgeActivity();
    }

    private void updateRecord(String text) {
        // Only the journalText child is written, so the other stored fields of the entry stay as
        // they were.
        databaseReference.child(journalItem.getId()).child("journalText").setValue(text);

        Toast.makeText(this,"journal updated",Toast.LENGTH_SHORT).show();

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back from a new record goes to BadgeActivity, just as discard does; every other case uses
     * the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (isNewRecord) {
            if (isRequested) {
                super.onBackPressed();
            } else {
                launchBadgeActivity();
            }
        } else {
            super.onBackPressed();
        }

    }
}
