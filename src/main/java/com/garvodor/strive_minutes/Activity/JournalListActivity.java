/*
 * Shows the signed-in user's journal entries from the "journals" node under their uid, ordered by
 * start time and then reversed so the newest come first. onCreate wires the views and the adapter,
 * and sets up two handles on the same node: an ordered query for reading and a plain reference for
 * deleting. onStart attaches a value listener that rebuilds the shared journalItems list and
 * notifies the adapter, and onStop detaches it. journalSelected and journalForDelete are public
 * methods that take one entry and either open it for editing or confirm and delete it.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.Adapter.JournalRecyclerAdapter;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public class JournalListActivity extends AppCompatActivity {

    /**
     * Intent extra key for a JournalItem; JournelEnterActivity reads this same constant to decide
     * it is editing an existing entry.
     */
    public static final String JOURNAL_CURRENT = "currentSelectedJournal";

    RecyclerView mRecyclerView;
    ImageButton mClose;

    /**
     * The adapter is built with this instance, and the list is only cleared and refilled in place,
     * never reassigned.
     */
    List<JournalItem> journalItems;
    JournalRecyclerAdapter adapter;
    DatabaseReference databaseReference;

    FirebaseAuth mAuth;
    FirebaseUser mUser;
    Query query;
    ValueEventListener journalsListener;

    ResTheme resTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_list);

        mRecyclerView = findViewById(R.id.journalRecyclerView);
        mClose = findViewById(R.id.journelCloseButton);

        journalItems = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();

        adapter = new JournalRecyclerAdapter(journalItems,this);
        mRecyclerView.setAdapter(adapter);

        // Requires a signed-in user, because getCurrentUser returns null otherwise; children come
        // back in ascending startTime order.
        query = FirebaseDatabase.getInstance().getReference("journals").child(mUser.getUid())
                .orderByChild("startTime");

        // Unordered reference to the same node, used only to remove a child by its id.
        databaseReference  = FirebaseDatabase.getInstance().getReference("journals").child(mUser.getUid());

        resTheme = ResTheme.getInstance(this);
        // With the AMOLED theme on, the status bar and the page background both take the theme
        // colour.
        if(resTheme.checkForAmoled()) {
            getWindow().setStatusBarColor(getResources().getColor(resTheme.getColor()));
            doAmoled();
        }

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void doAmoled(){
        ConstraintLayout constraintLayout = findViewById(R.id.contentJournalList);
        constraintLayout.setBackgroundColor(getResources().getColor(resTheme.getColor()));
    }

    public void journalSelected(JournalItem journalItem) {
        Intent intent = new Intent(this, JournelEnterActivity.class);
        intent.putExtra(JOURNAL_CURRENT,journalItem);
        JournalListActivity.this.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();


        // onDataChange delivers the full snapshot once on attach and again after every change, so
        // the list is rebuilt from scratch each time rather than patched.
        journalsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                journalItems.clear();

                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                    // Each child is mapped onto JournalItem by property name.
                    JournalItem journalItem = snapshot1.getValue(JournalItem.class);
                    journalItems.add(journalItem);
                }
                // newest entries first
                Collections.reverse(journalItems);
                // Example: entries with startTime 100, 200 and 300 arrive in that order and are
                // shown as 300, 200, 100.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart attaches the listener again.
        query.removeEventListener(journalsListener);
    }

    /**
     * Only OK deletes the entry, by its id; the listener attached in onStart then sees the removal
     * and refreshes the list. The toast does not wait for the delete to finish.
     */
    public void journalForDelete(final JournalItem journalItem) {
        // The wrapper applies the dark alert style to the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDarkAlert));
        builder.setTitle("Alert");
        builder.setMessage("Are you sure you wish to delete this journal. This action can not be undone.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                databaseReference.child(journalItem.getId()).removeValue();
                Toast.makeText(JournalListActivity.this,"successfully deleted",Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //nothing happen
            }
        });
        builder.show();

    }
}
