/*
 * Shows a title-less list of country names made from the caller's locales, kept in the same order
 * so a tapped row maps back to its Locale. The tap looks up that country's zone ids through ICU,
 * closes the list and passes the ids to regionDialogInterface.
 */
package com.garvodor.strive_minutes.Custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvodor.strive_minutes.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists countries by display name; a pick hands that country's zone ids to the host. Built only on
 * API 24+ (every caller checks), because android.icu.util.TimeZone.getAvailableIDs(country)
 * exists from there on.
 */
public class RegionSelectionDialog extends Dialog {

    /**
     * Implemented by the host; the array holds every ICU zone id for the picked country.
     */
    public interface regionDialogInterface {
        void regionSelected(String[] zoneIds);
    }

    regionDialogInterface listener;
    /**
     * Row order of the list; position i on screen is locales.get(i).
     */
    ArrayList<Locale> locales;

    public RegionSelectionDialog(@NonNull Context context, int themeResId, regionDialogInterface listener, ArrayList<Locale> locales) {
        super(context, themeResId);
        this.listener = listener;
        this.locales = locales;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_zone_list);

        ((TextView) findViewById(R.id.zone_list_title)).setText("Select your region");

        // Built in locale order so list positions and locale indices match; the names are in the
        // device's display language.
        ArrayList<String> countries = new ArrayList<>();
        for (Locale locale : locales) {
            countries.add(locale.getDisplayCountry());
        }
        ListView listView = findViewById(R.id.zone_list_view);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCountry gives the region code that ICU takes, so one country can yield
                // several ids.
                String[] zoneIds = android.icu.util.TimeZone.getAvailableIDs(locales.get(position).getCountry());
                // Dismissed before the callback, so this list is already closed when the host
                // reacts.
                dismiss();
                listener.regionSelected(zoneIds);
            }
        });
    }
}
