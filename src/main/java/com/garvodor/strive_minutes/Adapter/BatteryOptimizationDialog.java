/*
 * Shows an untitled, non-cancelable message dialog whose text depends on two flags. When neither
 * flag is set, the text is whatever the layout defines. Its Continue button asks the hosting
 * activity to check the time zone and then closes the dialog, so the context must be a
 * TimerActivity or the click throws a ClassCastException.
 */
package com.garvodor.strive_minutes.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvodor.strive_minutes.Activity.TimerActivity;
import com.garvodor.strive_minutes.R;

public class BatteryOptimizationDialog extends Dialog {

    Context context;
    Button mContinue;
    TextView mText;
    boolean isUpdate, isFirst;
    public BatteryOptimizationDialog(@NonNull Context context, boolean isFirst, boolean isUpdate) {
        super(context);

        this.context = context;
        this.isFirst = isFirst;
        this.isUpdate = isUpdate;
    }

    public BatteryOptimizationDialog(@NonNull Context context, int themeResId, boolean isFirst, boolean isUpdate) {
        super(context, themeResId);

        this.context = context;
        this.isFirst = isFirst;
        this.isUpdate = isUpdate;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches are ignored, so Continue is the only way to close the
        // dialog and it always triggers the time zone check.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.battery_optimization_dialog);

        mContinue = findViewById(R.id.dialog_continue);

        mText = findViewById(R.id.textTimezoneText);

        if(isUpdate){
            mText.setText(context.getResources().getText(R.string.new_update_msg));
        }
        // isFirst is checked after isUpdate, so when both are true the welcome text replaces the
        // update text.
        if(isFirst){
            mText.setText(context.getResources().getText(R.string.welcome_alert));
        }

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((TimerActivity) context).checkTimeZone();
                dismiss();
            }
        });
    }
}
