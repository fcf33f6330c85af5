/*
 * Drives the journal screens through the real activities under Robolectric and checks both what
 * they show and what they write to the database under "journals/<uid>". One test saves a session
 * record and opens the entry screen for it, then a save, discard or back press must lead to
 * BadgeActivity. Another seeds entries and checks the list's ordering, its tap-to-edit path and
 * its long-press delete. A further test checks that a restarted list refreshes only once per
 * change. Every database read goes through read(), which idles the main looper so that listener
 * callbacks run before the assertions.
 */
package com.garvodor.strive_minutes;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.Activity.BadgeActivity;
import com.garvodor.strive_minutes.Activity.JournalListActivity;
import com.garvodor.strive_minutes.Activity.JournelEnterActivity;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Journals: a new entry after a session, and the list with edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class JournalJobTest {
    /**
     * Id of the user signed up in setUp; every record and journal path in these tests is keyed by
     * it.
     */
    private String uid;
    /**
     * Node holding this user's journal entries; the tests seed it, read it back and expect it
     * empty when nothing was saved.
     */
    private DatabaseReference journals;

    @Before
    public void setUp() {
        // Must run before any Firebase call here, because setUp signs up a user and builds
        // references right after it.
        TestEnv.setUp();
        // Signing up also signs the user in, so getCurrentUser() on the next line returns a user
        // rather than null.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("mira@example.org", "secret12");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        journals = FirebaseDatabase.getInstance().getReference("journals").child(uid);
        // Written before any activity is built, so every screen created by a test sees this
        // preference set to true.
        SharedPreferenceOffline.getInstance(RuntimeEnvironment.getApplication()).writeToPreference("journals", true);
    }

    @After
    public void tearDown() {
        // Undoes TestEnv.setUp so that no state set up for one test carries into the next.
        TestEnv.tearDown();
    }

    /** Reads a node of the stand-in database the way the app does, through a listener. */
    static DataSnapshot read(DatabaseReference ref) {
        // A one-slot array lets the anonymous listener hand the snapshot back, since a captured
        // local variable cannot be reassigned.
        final DataSnapshot[] out = new DataSnapshot[1];
        ValueEventListener l = new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        };
        ref.addValueEventListener(l);
        // Value events arrive on the main looper, so out[0] is only filled after idling; if no
        // event arrives, the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        // Detaching the listener stops later writes from firing it again after the snapshot has
        // been returned.
        ref.removeEventListener(l);
        return out[0];
    }

    /** Saves a record as TimerActivity does and opens the journal screen with its "JournalNew" extra. */
    private JournelEnterActivity newJournalAfterSession(String[] key) {
        // The record is written before the activity starts, and the journal entry later reuses its
        // push key as its own id.
        DatabaseReference records = FirebaseDatabase.getInstance().getReference("records").child(uid);
        // The key is returned through key[0] because the method's return value is already the
        // activity.
        key[0] = records.push().getKey();
        Record record = new Record(1584268200000L, 1200000L, "15 Mar 2020", "20:00", "10:30 AM ");
        records.child(key[0]).setValue(record);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournelEnterActivity.class);
        intent.putExtra("JournalNew", new JournalItem(key[0], record.getDateString(), record.getStartTimeString(),
                record.getDurationString() + " MINS", record.getDuration(), record.getStartTime(), ""));
        // setup() takes the activity through create, start and resume, so its views are filled
        // from the "JournalNew" extra before the test touches them.
        return Robolectric.buildActivity(JournelEnterActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        // Works for EditText fields too, since EditText is a TextView; the tests use it for the
        // text field of the entry screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertOpened(Activity a, Class<?> c) {
        // Checks only the most recently started activity, and fails with a NullPointerException if
        // none was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        // A new entry must also close itself, so that BadgeActivity replaces it rather than
        // sitting on top of it.
        assertTrue(a.isFinishing());
    }

    @Test
    public void newJournalAfterSessionIsSavedUnderTheRecordKey() {
        String[] key = new String[1];
        JournelEnterActivity a = newJournalAfterSession(key);
        assertEquals("15 Mar 2020", text(a, R.id.journalEntryDate));
        // The duration label is the record's duration string with " MINS" added, exactly as built
        // in newJournalAfterSession.
        assertEquals("20:00 MINS", text(a, R.id.journelDurationText));

        ((EditText) a.findViewById(R.id.journalEntryEditText)).setText("  Calm, then restless  ");
        a.findViewById(R.id.journalSaveButton).performClick();

        JournalItem saved = read(journals.child(key[0])).getValue(JournalItem.class);
        // The padding spaces given to the field are trimmed away before the text is stored.
        assertEquals("Calm, then restless", saved.getJournalText());
        // The entry is stored under the record's key, not under a new push key, and its id field
        // holds that same key.
        assertEquals(key[0], saved.getId());
        assertEquals(1584268200000L, saved.getStartTime());
        assertEquals("20:00 MINS", saved.getDurationText());
        assertOpened(a, BadgeActivity.class);
    }

    @Test
    public void newJournalRefusesBlankTextAndDiscardOrBackSaveNothing() {
        String[] key = new String[1];
        JournelEnterActivity a = newJournalAfterSession(key);
        // Both the empty string and a mix of spaces and a newline count as blank; each one must
        // raise the toast and leave the screen open.
        for (String blank : new String[] {"", "   \n "}) {
            ((EditText) a.findViewById(R.id.journalEntryEditText)).setText(blank);
            a.findViewById(R.id.journalSaveButton).performClick();
            assertEquals("enter journal data", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
        ((EditText) a.findViewById(R.id.journalEntryEditText)).setText("not kept");
        a.findViewById(R.id.journalDiscardButton).performClick();
        // Discard leaves the screen just as Save does, but writes nothing.
        assertOpened(a, BadgeActivity.class);

        // A second session record overwrites key[0], so the back-press path is tested on a fresh
        // entry screen.
        JournelEnterActivity b = newJournalAfterSession(key);
        ((EditText) b.findViewById(R.id.journalEntryEditText)).setText("not kept either");
        b.onBackPressed();
        assertOpened(b, BadgeActivity.class);
        // A null value for the whole journals node shows that none of the blank saves, the discard
        // or the back press wrote an entry.
        assertNull(read(journals).getValue(Object.class));
    }

    private static RecyclerView laidOut(JournalListActivity a) {
        // Idling first lets the database callbacks reach the adapter before the views are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.journalRecyclerView);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildCount() would be 0; a height of 4000 pixels leaves room for every row these
        // tests create.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Index i counts the laid-out child views from the top, which matches the adapter position
     * while every row fits on screen.
     */
    private static String row(RecyclerView rv, int i) {
        View v = rv.getChildAt(i);
        // The four fields are joined with "|"; the time text keeps its trailing space, as the
        // expected strings show.
        return ((TextView) v.findViewById(R.id.item_date_text)).getText() + "|" + ((TextView) v.findViewById(R.id.item_time_text)).getText()
                + "|" + ((TextView) v.findViewById(R.id.item_duration_text)).getText() + "|" + ((TextView) v.findViewById(R.id.item_journal_text)).getText();
    }

    @Test
    public void journalListShowsNewestFirstAndFollowsEditAndDelete() {
        // push keys in the opposite order of the start times, so only the ordering by start time passes
        String[] keys = new String[3];
        for (int i = 0; i < 3; i++) {
            keys[i] = journals.push().getKey();
        }
        journals.child(keys[0]).setValue(new JournalItem(keys[0], "03 Mar 2020", "08:00 AM ", "30:00 MINS", 1800000L, 1583222400000L, "third"));
        journals.child(keys[1]).setValue(new JournalItem(keys[1], "01 Mar 2020", "07:00 AM ", "10:00 MINS", 600000L, 1583046000000L, "first"));
        journals.child(keys[2]).setValue(new JournalItem(keys[2], "02 Mar 2020", "09:15 PM ", "15:00 MINS", 900000L, 1583183700000L, "second"));

        JournalListActivity list = Robolectric.buildActivity(JournalListActivity.class).setup().get();
        RecyclerView rv = laidOut(list);
        assertEquals(3, rv.getChildCount());
        // Start times 1583222400000 > 1583183700000 > 1583046000000 put "third", "second" and
        // "first" in that order when sorted newest first.
        assertEquals("03 Mar 2020|08:00 AM |30:00 MINS|third", row(rv, 0));
        assertEquals("02 Mar 2020|09:15 PM |15:00 MINS|second", row(rv, 1));
        assertEquals("01 Mar 2020|07:00 AM |10:00 MINS|first", row(rv, 2));

        // a tap opens the entry for editing; Save changes only its text
        rv.getChildAt(1).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        JournelEnterActivity e = Robolectric.buildActivity(JournelEnterActivity.class, edit).setup().get();
        assertEquals("02 Mar 2020", text(e, R.id.journalEntryDate));
        assertEquals("15:00 MINS", text(e, R.id.journelDurationText));
        assertEquals("second", text(e, R.id.journalEntryEditText));
        ((EditText) e.findViewById(R.id.journalEntryEditText)).setText("second, rewritten");
        e.findViewById(R.id.journalSaveButton).performClick();
        // An edit only finishes the screen and starts no activity, unlike a new entry, which goes
        // on to BadgeActivity.
        assertTrue(e.isFinishing());
        assertNull(shadowOf(e).getNextStartedActivity());
        JournalItem updated = read(journals.child(keys[2])).getValue(JournalItem.class);
        assertEquals("second, rewritten", updated.getJournalText());
        // The time text, trailing space included, and the start time stay as seeded; only the
        // journal text is replaced.
        assertEquals("09:15 PM ", updated.getTimeText());
        assertEquals(1583183700000L, updated.getStartTime());
        // The list is laid out again so its rows show the rewritten text that reached it through
        // the database.
        rv = laidOut(list);
        assertEquals("02 Mar 2020|09:15 PM |15:00 MINS|second, rewritten", row(rv, 1));

        // a long press asks; CANCEL keeps the entry, OK deletes it
        rv.getChildAt(0).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        rv = laidOut(list);
        // Cancelling the dialog must leave all three rows in place.
        assertEquals(3, rv.getChildCount());
        rv.getChildAt(0).performLongClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rv = laidOut(list);
        // Row 0 was keys[0], the newest entry, so that is the node that must be gone.
        assertNull(read(journals.child(keys[0])).getValue(JournalItem.class));
        assertEquals(2, rv.getChildCount());
        assertEquals("02 Mar 2020|09:15 PM |15:00 MINS|second, rewritten", row(rv, 0));
        assertEquals("01 Mar 2020|07:00 AM |10:00 MINS|first", row(rv, 1));
    }

    @Test
    public void aRestartedListRebuildsOncePerChange() {
        // Pausing, stopping, restarting and resuming the screen runs its start path a second time,
        // where the database listener might be attached again.
        ActivityController<JournalListActivity> list = Robolectric.buildActivity(JournalListActivity.class).setup();
        list.pause().stop().restart().resume();
        int[] rebuilds = {0};
        RecyclerView rv = laidOut(list.get());
        // The observer is registered after the first layout, so only the change caused by the
        // write below is counted; item-range notifications would not raise the count.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { rebuilds[0]++; }
        });
        String key = journals.push().getKey();
        journals.child(key).setValue(new JournalItem(key, "01 Mar 2020", "07:00 AM ", "10:00 MINS", 600000L, 1583046000000L, "first"));
        rv = laidOut(list.get());
        // If the restart had left two listeners attached, the single write would call onChanged
        // twice and this check would fail.
        assertEquals(1, rebuilds[0]);
        assertEquals("01 Mar 2020|07:00 AM |10:00 MINS|first", row(rv, 0));
    }
}
