package com.garvodor.strive_minutes.Custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvodor.strive_minutes.R;

/**
 * Lists the given zone ids; a pick hands the id to the host. Cancelling (back, or a tap outside)
 * calls timeZoneCancelled, which the hosts use to go back to the region list; a pick only
 * dismisses, so it never counts as a cancel.
 */
public class TimeZoneSelectionDialog extends Dialog {

    public interface TimeZoneInterface {
        void timeZoneSelected(String id);

        void timeZoneCancelled();
    }

    TimeZoneInterface listener;
    String[] zoneIds;

    public TimeZoneSelectionDialog(@NonNull Context context, int themeResId, TimeZoneInterface listener, String[] zoneIds) {
        super(context, themeResId);
        this.listener = listener;
        this.zoneIds = zoneIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_zone_list);

        ((TextView) findViewById(R.id.zone_list_title)).setText("Select your time zone");

        ListView listView = findViewById(R.id.zone_list_view);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, zoneIds));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.timeZoneSelected(zoneIds[position]);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.timeZoneCancelled();
            }
        });
    }
}
