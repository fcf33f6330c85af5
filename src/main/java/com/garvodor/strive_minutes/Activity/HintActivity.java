/*
 * Steps through a fixed array of hint strings with a single button, keeping the shown position in
 * current. Each press moves forward until the last hint, where the button reads Done and the next
 * press records completion. The background colour comes from ResTheme before any hint is shown.
 */
package com.garvodor.strive_minutes.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;
import com.garvodor.strive_minutes.Util.SharedPreferenceOffline;
import com.garvodor.strive_minutes.Util.StaticValues;

/**
 * Tutorial: a few hints shown one at a time. Done stores "tutorial_completed" and goes back to
 * settings, the one screen that opens it.
 */
public class HintActivity extends AppCompatActivity {

    /**
     * Display order is array order; the end check and the button label both use HINTS.length, so
     * entries can be added or removed with no other change.
     */
    private static final String[] HINTS = {
            "Pick the hours and minutes of your session, then press Start.",
            "Add interval chimes from the timer screen to hear a gong during the session.",
            "Save a finished session to build your streak; open the statistics to see it.",
            "Settings hold reminders, journals, themes and your time zone."
    };

    TextView mHintText;
    Button mNext;
    /**
     * Index into HINTS of the hint on screen, kept between 0 and HINTS.length - 1.
     */
    int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);

        findViewById(R.id.hintContainer).setBackgroundColor(getResources().getColor(ResTheme.getInstance(this).getColor()));
        mHintText = findViewById(R.id.hintText);
        mNext = findViewById(R.id.hintNext);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With four hints, presses at indices 0, 1 and 2 advance; the press at index 3
                // finishes, so current never passes the last index.
                if (current < HINTS.length - 1) {
                    current++;
                    showHint();
                } else {
                    finishTutorial();
                }
            }
        });
        // Sets the first hint and its label before any press.
        showHint();
    }

    private void showHint() {
        mHintText.setText(HINTS[current]);
        // The last hint shows "Done", which tells the user the next press ends the tutorial.
        mNext.setText(current == HINTS.length - 1 ? "Done" : "Next");
    }

    /**
     * SettingActivity finishes itself when it opens this screen, so it is started again here.
     */
    private void finishTutorial() {
        SharedPreferenceOffline.getInstance(this).writeToPreference(StaticValues.TUTORIAL_COMPLETED, true);
        startActivity(new Intent(this, SettingActivity.class));
        finish();
    }
}
