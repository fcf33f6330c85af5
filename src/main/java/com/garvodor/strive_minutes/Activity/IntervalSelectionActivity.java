/*
 * Lets the user place chimes inside a session whose length in minutes arrives as the
 * "total_duration" extra, either spread evenly or at minutes typed by hand, and returns the chime
 * times in seconds to the caller. Two lists drive everything: mIntervalList holds the text each
 * chime shows and mPointList holds its position on the selector's scale. Both adapters are built
 * on these same list objects, so every path clears and refills them in place before notifying. The
 * picker and the two checkboxes funnel into chimeNumberChange, while the typed rows update single
 * slots through their TextWatchers. Confirming writes the choice to preferences and then copies a
 * set of preference values to the signed-in user's Firebase settings node; a later opening for the
 * same total duration restores the choice from those preferences.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.Adapter.IntervalSelectAdapter;
import com.garvodor.strive_minutes.Adapter.IntervalShowAdapter;
import com.garvodor.strive_minutes.Custom.CustomNumberPicker;
import com.garvodor.strive_minutes.Model.Interval;
import com.garvodor.strive_minutes.Model.UserSettings;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class IntervalSelectionActivity extends AppCompatActivity {

    RecyclerView mSelectorRecycler, mShowRecycler;
    ScrollView mUnequalScroll;
    CheckBox mEqual, mUnequal;
    Button mOkButton;
    ImageButton mCloseButton;
    CustomNumberPicker mChimesPicker;
    /**
     * Extra key under which the chime times, in seconds, are returned to the caller.
     */
    public static final String INTERVAL_SELECTED = "selected_intervals";
    /**
     * Result code sent with the chime list; FAILED_RES goes with a closed or backed-out screen.
     */
    public static final int SUCCESS_RES = 1222;
    public static final int FAILED_RES = 666;
    /**
     * Position of each chime on the selector's scale: the whole minute for sessions of 60 minutes
     * or less, otherwise a point from 1 to 60 mapped through jugadValues.
     */
    List<Integer> mPointList;
    /**
     * Text per chime: "MM:SS" in equal mode, the typed minute (possibly blank) in unequal mode.
     * The adapters hold these same list objects, so the lists are cleared and refilled, never
     * reassigned.
     */
    List<String> mIntervalList;
    IntervalShowAdapter showAdapter;
    IntervalSelectAdapter selectAdapter;
    SharedPreferenceOffline mSharedPreff, sharedPreferenceOffline;
    LinearLayout mUnequalContainer;
    /**
     * Session length in seconds.
     */
    long mTotalDuration = 0;
    int durationMinute = 0;
    /**
     * For each of the 60 scale points, the whole minute it lands on; with 120 minutes, point 1 is
     * minute 2 and point 60 is minute 120.
     */
    List<Integer> jugadValues;
    /**
     * Minutes per scale point, durationMinute/60; 0.5 for a 30-minute session.
     */
    float pointerDiff = 0;
    /**
     * One entry per inflated unequal row, holding the generated view id used to find that row
     * again.
     */
    ArrayList<Interval> mUnequalIntervals;
    TextView mUnequalEndText;
    ResTheme resTheme;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_interval_selection);

        mSelectorRecycler = findViewById(R.id.intervalSelectRecycler);
        mShowRecycler = findViewById(R.id.intervalShowRecycler);
        mOkButton = findViewById(R.id.intervalOkButton);
        mCloseButton = findViewById(R.id.intervalClose);
        mChimesPicker = findViewById(R.id.customIntervalPicker);
        mEqual = findViewById(R.id.intervalEqualCheckbox);
        mUnequal = findViewById(R.id.intervalUnequalCheckbox);
        mUnequalScroll = findViewById(R.id.intervalScrollView);
        mUnequalContainer = findViewById(R.id.intervalComponentContainer);
        mUnequalEndText = findViewById(R.id.intervalUnequalEndTime);
        mSharedPreff = SharedPreferenceOffline.getInstance(this);
        setDividerColor( mChimesPicker, R.color.colorWhite );

        Intent receivedIntent = getIntent();
        // A missing extra gives 0 minutes.
        durationMinute = receivedIntent.getIntExtra("total_duration", 0);

        mTotalDuration = durationMinute*60;

        jugadValues = new ArrayList<>();

        // The picker allows 0 to 10 chimes. For sessions under 11 minutes the maximum drops to one
        // less than the minutes, so 5 minutes allows at most 4 chimes.
        mChimesPicker.setMaxValue( 10 );

        mChimesPicker.setMinValue( 0 );

        if(durationMinute < 11){
            mChimesPicker.setMaxValue( durationMinute-1 );
        }

        mChimesPicker.setWrapSelectorWheel( true );

        mUnequal.setChecked( false );
        mEqual.setChecked( true );
        mIntervalList = new ArrayList<>();
        mPointList = new ArrayList<>();
        mUnequalIntervals = new ArrayList<>();

        pointerDiff = ((float) durationMinute/60);

        // The cast truncates: with 90 minutes (1.5 per point) point 1 maps to minute 1, point 2 to
        // minute 3 and point 3 to minute 4.
        for (int i = 1; i <= 60; i++) {
            jugadValues.add( (int) (pointerDiff*(i)) );
        }



        // The two boxes mirror each other, so one of them stays checked. A change in one fires the
        // other's listener, so a single toggle runs chimeNumberChange once from each listener.
        mEqual.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {

                if (isChecked) {
                    mUnequal.setChecked( false );
                } else {
                    mUnequal.setChecked( true );
                }

                chimeNumberChange();

            }
        } );
        mUnequal.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (isChecked) {
                    mEqual.setChecked( false );
                } else {
                    mEqual.setChecked( true );
                }

                chimeNumberChange();
            }
        } );

        mOkButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                selectionCompleted();
            }
        } );

        mCloseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                cancelled();
            }
        } );

        // Both adapters get the very list objects this activity mutates. The casts hold because
        // both fields are created as ArrayLists above.
        showAdapter = new IntervalShowAdapter( (ArrayList<String>) mIntervalList, durationMinute );
        selectAdapter = new IntervalSelectAdapter( this, durationMinute, (ArrayList<Integer>) mPointList);

        mSelectorRecycler.setAdapter( selectAdapter );
        mShowRecycler.setAdapter( showAdapter );

        mChimesPicker.setOnValueChangedListener( new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange( NumberPicker picker, int oldVal, int newVal ) {
                chimeNumberChange();
            }
        } );

        // Start with one chime. The rows must be inflated before chimeNumberChange, because the
        // unequal path looks them up by id.
        mChimesPicker.setValue( 1 );
        setUpEnequalView();
        chimeNumberChange();

        mUnequalEndText.setText( durationMinute+" end" );

        sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);

        // A saved choice is restored only when it was made for the same total length in seconds.
        int totalDuration = sharedPreferenceOffline.readFromPreference("interval_total_duration", 0);

        if(mTotalDuration == totalDuration){
            int noOfIntervals = sharedPreferenceOffline.readFromPreference("no_of_intervals", 1);
            mChimesPicker.setValue( noOfIntervals );
            boolean isUnequal = sharedPreferenceOffline.readFromPreference("is_unequal_interval", false);
            if(isUnequal){
                // Checking this box fires the mirrored listeners, which resize mIntervalList to
                // the restored count with blank slots. The stored minutes are then copied into
                // those slots.
                mUnequal.setChecked( true );
                List<String> tempIntervalList = new ArrayList<>();
                // parse the stored "[a, b, c]" string back into a list
                String storedIntervals = sharedPreferenceOffline.readFromPreference("list_intervals", "[]");
                // Example: "[5, 12, 30]" becomes "5, 12, 30" and then the list 5, 12, 30. The list
                // was written with one entry per chime, so its length matches the restored count.
                String storedMinutes = storedIntervals.substring(1, storedIntervals.length() - 1);
                System.out.println("----------->" + storedMinutes);
                List<String> list = Arrays.asList(storedMinutes.split("\\s*,\\s*"));

                // One slot per chime: with no chimes the stored "[]" splits into one blank and
                // fills nothing.
                for (int i = 0; i < mIntervalList.size(); i++) {
                    mIntervalList.set( i, list.get( i ) );
                }
                // Writing the values into the rows fires their TextWatchers, which recompute
                // mPointList.
                showUnequalLayout();

            }
            else{
                // Equal is already checked by default, so no listener fires here. The refresh is
                // therefore called directly so that it uses the restored count.
                mEqual.setChecked( true );
                chimeNumberChange();
            }

        }


        resTheme = ResTheme.getInstance( this );
        if (resTheme.checkForAmoled()) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor( resTheme.getColor() ));
            doAmoled();
        }

    }

    /**
     * Paints the root layout with the theme color chosen by ResTheme, matching the status bar
     * color set in onCreate.
     */
    private void doAmoled() {
        ConstraintLayout myLayout = this.findViewById(R.id.intervalAmoledContainer);
        myLayout.setBackgroundColor( getResources().getColor( resTheme.getColor() ) );
    }

    /**
     * Inflates ten hidden rows, one per possible chime at the picker's maximum, and records each
     * row's generated id in mUnequalIntervals; showUnequalLayout later reveals the first N of
     * them. Each row is inserted at position 0, so later rows sit above earlier ones in the
     * container.
     */
    private void setUpEnequalView() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        for(int i = 0; i<10; i++ ){

            final int id = View.generateViewId();

            View row = inflater.inflate( R.layout.custom_editing_unequal_item, null );
            row.setId( id );

            EditText editText = row.findViewById( R.id.intervalNumberShowText );
            // This is set before the watcher and the filter are attached, so the initial "0"
            // neither reaches the lists nor is checked against the bounds.
            editText.setText( "0" );
            // The tag is this row's slot index into mIntervalList and mPointList.
            editText.setTag( i );


            editText.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

                }

                @Override
                public void onTextChanged( CharSequence s, int start, int before, int count ) {

                    // Each edit rewrites this row's slot. Clearing the field stores "", which
                    // unequalCheck later rejects.
                    mIntervalList.set( (Integer) editText.getTag(), s.toString() );
                    // A blank entry has no point, as in unequalPickerChanged.
                    mPointList.set( (Integer) editText.getTag(), 0 );

                    // Over 60 minutes the minute is mapped to a scale point. With 120 minutes
                    // (pointerDiff 2), 8 is found at index 3 and becomes point 4. 7 is not in the
                    // table: 7/2 truncates to 3, and since 7 % 2 is 1, not below 1, it rounds up
                    // to point 4.
                    if(mTotalDuration > 3600){
                        if (s.length() > 0) {
                            try {
                                // set point sequence from jugad array
                                int entValue = Integer.parseInt( s.toString() );
                                int spacing = (int)(entValue/pointerDiff);
                                if(jugadValues.contains( entValue )){
                                    mPointList.set( (Integer) editText.getTag(), jugadValues.indexOf( entValue )+1);
                                }
                                else {
                                    if((entValue%pointerDiff) < 1){
                                        mPointList.set( (Integer) editText.getTag(), spacing);
                                    }
                                    else {
                                        mPointList.set( (Integer) editText.getTag(), spacing+1);
                                    }
                                }
                            } catch ( NumberFormatException e ) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        // At 60 minutes or less the point is the minute itself.
                        if (s.length() > 0) {
                            try {
                                mPointList.set( (Integer) editText.getTag(), Integer.parseInt( s.toString() ) );
                            } catch ( NumberFormatException e ) {
                                e.printStackTrace();
                            }
                        }
                    }



                    // Only the selector is refreshed here, because the show list is hidden in
                    // unequal mode.
                    selectAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged( Editable s ) {

                }
            } );

            // Later edits must leave a whole number from 1 to one less than the session's minutes;
            // for 20 minutes that is 1 to 19.
            editText.setFilters(new InputFilter[]{ new  InputFilterMinMax("1", ""+(durationMinute-1))});

            // Later, only this object's view id is read back, by showUnequalLayout and
            // removeAllViews.
            Interval interval = new Interval( 0, true, id );
            ViewGroup container = findViewById( R.id.intervalComponentContainer );
            container.addView( row, 0, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

            mUnequalIntervals.add( interval );

            // The row stays hidden until showUnequalLayout shows rows up to the chime count.
            row.setVisibility( View.GONE );
        }

        for(Interval interval: mUnequalIntervals){
            System.out.println( interval.getId() );
        }

    }

    /**
     * Rejects an edit when the text it would leave is not an integer within the bounds. Returning
     * null keeps the edit, and returning "" drops it.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text the edit would produce: the kept prefix, then the inserted part,
                // then the kept suffix. Typing 5 at the end of "1" gives "15".
                int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // For a deletion the replacement is already empty, so returning "" still lets it
            // through; this is how a field can be cleared to blank.
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Accepts the bounds in either order. With min 1 and max 0, as for a one-minute
            // session, both 0 and 1 pass.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Unequal mode needs one entry per chime, none blank and none repeated, before it returns;
     * equal mode returns at once. Each successful path sets the result and then finishes.
     */
    private void selectionCompleted() {
        if ((!mEqual.isChecked()) && (!mUnequal.isChecked())) {
            Toast.makeText( this, "select one of the checkbox", Toast.LENGTH_SHORT ).show();
        } else {

            if (mUnequal.isChecked()) {
                if(mIntervalList.size() == mChimesPicker.getValue()){
                    if(unequalCheck()){
                        sendValueToParent();
                        finish();
                    } else{
                        Toast.makeText( this,"contains duplicate or empty data", Toast.LENGTH_SHORT ).show();
                    }


                }
                else{
                    Toast.makeText( this,"add expected intervals", Toast.LENGTH_SHORT ).show();
                }

            } else {
                sendValueToParent();
                finish();
            }
        }
    }

    /**
     * Returns false if any entry is blank or occurs more than once, comparing the strings as
     * typed. An empty list passes.
     */
    private boolean unequalCheck() {

        boolean status = true;
        for(String value: mIntervalList){
           if( value.equals( "" ) ){
               status = false;
           }

           if(Collections.frequency( mIntervalList, value )>1){
               status = false;
           }
        }

        return status;
    }

    /**
     * Converts each chime to seconds for the caller, then saves the choice locally and mirrors the
     * settings to Firebase.
     */
    private void sendValueToParent() {

        List<Integer> resultList = new ArrayList<>();
        List<String> currentResultList = new ArrayList<>();

        if (mUnequal.isChecked()) {
            for (String value : mIntervalList) {
                // Unequal entries are minutes, so "12" becomes 720. The raw strings are kept for
                // storage.
                resultList.add( (Integer.parseInt( value ) * 60) );
                currentResultList.add(value);
            }

        } else if (mEqual.isChecked()) {

            for (String value : mIntervalList) {
                // Entries are the "MM:SS" text from chimeNumberChange, so "02:30" becomes 150.
                String[] time = value.split( ":" );
                resultList.add( (Integer.parseInt( time[0] ) * 60) + (Integer.parseInt( time[1] )) );
            }
        }

        Intent intent = new Intent();
        // The cast holds because resultList is created as an ArrayList.
        intent.putIntegerArrayListExtra( INTERVAL_SELECTED, (ArrayList<Integer>) resultList );
        setResult( SUCCESS_RES, intent );

        // save data into shared preference
        SharedPreferenceOffline sharedPreferenceOffline = SharedPreferenceOffline.getInstance(this);
        sharedPreferenceOffline.writeToPreference("is_unequal_interval", mUnequal.isChecked());
        sharedPreferenceOffline.writeToPreference("no_of_intervals", mChimesPicker.getValue());
        sharedPreferenceOffline.writeToPreference("interval_total_duration", (int) mTotalDuration);
        // List.toString writes "[5, 12]", the form that onCreate strips and splits. Equal mode
        // stores "[]", since nothing is collected for it.
        sharedPreferenceOffline.writeToPreference("list_intervals", currentResultList.toString());

        // This must follow the writes above, because saveNewSettings reads these keys back from
        // preferences.
        saveNewSettings();
    }

    /**
     * Overwrites the node settings/<uid>/primary with a UserSettings built from the current
     * preference values, each read with its default. It needs a signed-in user, since getUid is
     * called on the current user.
     */
    private void saveNewSettings() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference ref = firebaseDatabase.getReference( "settings" ).child( FirebaseAuth.getInstance().getCurrentUser().getUid() ).child( "primary" );

        int no_of_intervals = sharedPreferenceOffline.readFromPreference( "no_of_intervals", 1 );
        boolean is_unequal_interval = sharedPreferenceOffline.readFromPreference( "is_unequal_interval", false );
        boolean is_amoled_theme = sharedPreferenceOffline.readFromPreference( "is_amoled_theme", false );
        int duration = sharedPreferenceOffline.readFromPreference( "duration", 20 );
        boolean is_alert_third = sharedPreferenceOffline.readFromPreference( "is_alert_third", false );
        boolean ringer = sharedPreferenceOffline.readFromPreference( "ringer", false );
        boolean is_interval = sharedPreferenceOffline.readFromPreference( "is_interval", false );
        boolean is_newbie = sharedPreferenceOffline.readFromPreference( "is_newbie", true );
        boolean is_google_fit_sync_allowed = sharedPreferenceOffline.readFromPreference( "is_google_fit_sync_allowed", false );
        boolean first_install = sharedPreferenceOffline.readFromPreference( "first_install", true );
        sharedPreferenceOffline.readFromPreference( "current_version", 0 );
        int interval_total_duration = sharedPreferenceOffline.readFromPreference( "interval_total_duration", 0 );
        String list_intervals = sharedPreferenceOffline.readFromPreference( "list_intervals", "[]" );
        boolean is_vibrate = sharedPreferenceOffline.readFromPreference( "is_vibrate", false );
        int prep_duration = sharedPreferenceOffline.readFromPreference( "prep_duration", 10 );
        boolean is_screen_on = sharedPreferenceOffline.readFromPreference( "is_screen_on", true );
        boolean is_user_rated_app = sharedPreferenceOffline.readFromPreference( "is_user_rated_app", false );
        boolean is_user_given_feedback = sharedPreferenceOffline.readFromPreference( "is_user_given_feedback", false );
        boolean journals = sharedPreferenceOffline.readFromPreference( "journals", false );
        String current_time_zone = sharedPreferenceOffline.readFromPreference("current_time_zone", TimeZone.getDefault().getID());

        UserSettings userSettings = new UserSettings( no_of_intervals, is_unequal_interval, is_amoled_theme, duration, is_alert_third, ringer, is_interval, is_newbie, is_google_fit_sync_allowed, first_install, interval_total_duration, list_intervals, is_vibrate, prep_duration, is_screen_on, is_user_rated_app, is_user_given_feedback, journals, current_time_zone );
        // setValue replaces the whole node, so every field is sent, not only the interval ones.
        ref.setValue( userSettings);
    }

    /**
     * Rebuilds both lists for the current mode and chime count, then refreshes both adapters.
     */
    private void chimeNumberChange() {
        int chimeNum = mChimesPicker.getValue();
        mIntervalList.clear();
        mPointList.clear();

        if (mEqual.isChecked()) {
            mUnequalScroll.setVisibility( View.GONE );
            mShowRecycler.setVisibility( View.VISIBLE );
            // n chimes split the session into n+1 equal gaps; n is at least 0, so the divisor is
            // never zero. With 20 minutes (1200 s) and 3 chimes the gap is 300 s, which gives
            // 05:00, 10:00 and 15:00.
            long chimeInterval = mTotalDuration / (chimeNum + 1);

            for (int i = 1; i <= chimeNum; i++) {
                long chimeSecond = chimeInterval * i;
                StringBuilder stringBuilder = new StringBuilder();

                // Pads minutes and seconds to at least two digits each; minutes of 100 or more
                // print in full.
                if((int) (chimeSecond/60) < 10){
                    stringBuilder.append( "0" );
                }

                stringBuilder.append( (int) (chimeSecond/60));
                stringBuilder.append( ":" );

                if(((int)chimeSecond%60)<10){
                    stringBuilder.append( "0" );
                }

                stringBuilder.append( (int) chimeSecond%60 );
                mIntervalList.add( stringBuilder.toString() );

                // Over 60 minutes the whole minute is mapped to a scale point, as in the row
                // watcher. With 120 minutes and one chime, the chime is at minute 60, found at
                // index 29, so it gets point 30.
                if(durationMinute > 60){
                    int spacing = (int) (chimeSecond/pointerDiff)/60;
                    System.out.println( "for out" + "-------->>" + spacing+","+pointerDiff);
                    if(jugadValues.contains( (int) chimeSecond/60 )){
                        mPointList.add( jugadValues.indexOf( (int)chimeSecond/60 )+1 );
                    }
                    else {
                        if((chimeSecond/60%pointerDiff) < 1){
                            mPointList.add( spacing);
                        }
                        else {
                            mPointList.add( spacing+1);
                        }
                    }
                }
                else {
                    // Otherwise the point is the whole minute, with the seconds dropped.
                    mPointList.add( (int) chimeSecond/60 );
                }


            }

        } else if (mUnequal.isChecked()) {
            mShowRecycler.setVisibility( View.GONE );
            mUnequalScroll.setVisibility( View.VISIBLE );
            // Switching to unequal mode or changing the count discards typed minutes: every slot
            // becomes blank and every visible row is cleared.
            unequalPickerChanged();
            showUnequalLayout();

        }

        showAdapter.notifyDataSetChanged();
        selectAdapter.notifyDataSetChanged();

    }

    /**
     * Sizes both lists to the chime count with blank text and point 0, which unequalCheck rejects
     * until each row is filled.
     */
    private void unequalPickerChanged() {

        int chimeNum = mChimesPicker.getValue();
        mIntervalList.clear();
        mPointList.clear();

        for(int i = 0; i< chimeNum; i++){
            mIntervalList.add( "" );
            mPointList.add( 0 );
        }
    }

    /**
     * Hides all rows, then shows the first N and writes each slot's text into its field, which
     * fires the row watchers. It needs setUpEnequalView to have run and N to be at most ten, the
     * number of rows.
     */
    private void showUnequalLayout() {
        int curValue = mChimesPicker.getValue();
        removeAllViews();
        for(int i = 0; i<curValue; i++ ){
            View view = findViewById( mUnequalIntervals.get( i ).getId() );
            view .setVisibility( View.VISIBLE );
            EditText ed = view.findViewById( R.id.intervalNumberShowText );
            ed.setText( mIntervalList.get( i ) );
        }

    }

    private void removeAllViews(){
        for(Interval interval: mUnequalIntervals){
            View view = findViewById( interval.getId() );
            view.setVisibility( View.GONE );
        }
    }

    public void chimeSetManually( int chimeNum ) {

    }

    /**
     * Reaches NumberPicker's private mSelectionDivider field by reflection and sets a transparent
     * drawable on it, hiding the divider lines. If no field has that name nothing changes; errors
     * are printed and ignored.
     */
    private void setDividerColor( NumberPicker picker, int color ) {

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals( "mSelectionDivider" )) {
                pf.setAccessible( true );
                try {
                    ColorDrawable colorDrawable;
                    // Context.getColor exists from API 23; older versions use the Resources call.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                       colorDrawable = new ColorDrawable( getColor( android.R.color.transparent ) );
                    }
                    else {
                       colorDrawable = new ColorDrawable( getResources().getColor( android.R.color.transparent ) );
                    }
                    pf.set( picker, colorDrawable );
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancelled();
    }

    /**
     * Back and close both report FAILED_RES with isComplete false, and neither saves anything.
     */
    private void cancelled() {
        Intent intent = new Intent();
        intent.putExtra( "isComplete", false );
        setResult( FAILED_RES, intent );
        finish();
    }


}
