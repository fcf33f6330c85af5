package com.garvodor.strive_minutes.Custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvodor.strive_minutes.Activity.SplashActivity;
import com.garvodor.strive_minutes.Activity.TimerActivity;
import com.garvodor.strive_minutes.R;

import java.util.TimeZone;

/**
 * First-run question: keep the device's time zone, or pick one from the region list. Both hosts,
 * TimerActivity and SplashActivity, offer saveTimeZone and launchSelectTimeZoneDialog; with any
 * other host the buttons do nothing. The dialog stays open under the region list, and the host
 * dismisses it once a zone is saved.
 */
public class CurrentTimeZoneDialog extends Dialog implements View.OnClickListener {

    Activity activity;
    String zoneName;
    TextView mZoneText;
    Button mKeep, mChange;

    public CurrentTimeZoneDialog(@NonNull Context context, int themeResId, String zoneName, Activity host) {
        super(context, themeResId);
        this.activity = host;
        this.zoneName = zoneName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_current_time_zone);

        mZoneText = findViewById(R.id.current_zone_name);
        mKeep = findViewById(R.id.current_zone_keep);
        mChange = findViewById(R.id.current_zone_change);

        mZoneText.setText(zoneName);
        mKeep.setOnClickListener(this);
        mChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_zone_keep:
                String id = TimeZone.getDefault().getID();
                if (activity instanceof TimerActivity) {
                    ((TimerActivity) activity).saveTimeZone(id);
                } else if (activity instanceof SplashActivity) {
                    ((SplashActivity) activity).saveTimeZone(id);
                }
                break;
            case R.id.current_zone_change:
                if (activity instanceof TimerActivity) {
                    ((TimerActivity) activity).launchSelectTimeZoneDialog();
                } else if (activity instanceof SplashActivity) {
                    ((SplashActivity) activity).launchSelectTimeZoneDialog();
                }
                break;
            default:
                break;
        }
    }
}
