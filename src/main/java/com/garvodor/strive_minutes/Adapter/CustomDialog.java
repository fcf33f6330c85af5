/*
 * Lets the user pick a duration in minutes using an hour picker (0–8) and a minute picker (0–59),
 * both seeded from the duration passed in. "Yes" adds the two pickers into a total and sends it to
 * whichever of TimerActivity, SettingActivity or AddRecordActivity hosts the dialog. "No" just
 * closes it. The background colour follows the AMOLED setting from ResTheme, and reflection makes
 * the pickers' selection dividers transparent.
 */
package com.garvodor.strive_minutes.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvodor.strive_minutes.Activity.AddRecordActivity;
import com.garvodor.strive_minutes.Activity.SettingActivity;
import com.garvodor.strive_minutes.Activity.TimerActivity;
import com.garvodor.strive_minutes.Custom.CustomNumberPicker;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;

import java.lang.reflect.Field;

/**
 * Acts as its own click listener, and onClick routes by view ID to either the Yes or the No
 * action.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    public Button yes, no;
    Context context;
    CustomNumberPicker hour, min;
    /**
     * The duration is in minutes. It is split across the two pickers in onCreate and rebuilt from
     * them in getNewDuration.
     */
    int duration;
    ConstraintLayout constraintLayout;
    TextView tv18,tv19;


    public CustomDialog(@NonNull Context context,int dur) {
        super(context);
        this.context = context;
        duration = dur;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custome_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the screen behind the dialog to 85%. The dim flag must also be set, otherwise
        // dimAmount has no effect.
        lp.dimAmount=0.85f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lp);

        constraintLayout = findViewById(R.id.dialogConstraint);
        tv18 = findViewById(R.id.textView18);
        tv19 = findViewById(R.id.textView19);
        hour = findViewById(R.id.customHourPicker);
        hour.setMaxValue(8);
        hour.setMinValue(0);
        setDividerColor(hour,R.color.offWhite);
        min = findViewById(R.id.customMinPicker);
        min.setMinValue(0);
        min.setMaxValue(59);
        setDividerColor(min, R.color.offWhite);


        yes = findViewById(R.id.dialogYes);
        no = findViewById(R.id.dialogNo);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        // Splits minutes into hours and remainder. For example, 135 gives hr 2 and mi 15. The
        // largest value the pickers can show is 8 h 59 min, which is 539 minutes.
        int hr = duration/60;
        int mi = duration%60;
        hour.setValue(hr);
        min.setValue(mi);

        ResTheme resTheme = ResTheme.getInstance(context);

        if(resTheme.checkForAmoled()){
            constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBlack));

        }else{
           constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorAll));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialogYes:
                getNewDuration();
                break;
            case R.id.dialogNo:dismiss();
                break;
                default:break;
        }

    }

    private void getNewDuration() {
        int minutes = min.getValue();
        int hourMinutes = hour.getValue() * 60;
        int full = minutes+hourMinutes;
        // Only 0 h 0 min fails this check. The toast appears and the dialog stays open so the user
        // can correct the value.
        if(full<1){
            Toast.makeText(context,"duration must be greater than 0",Toast.LENGTH_SHORT).show();
        }else{
            // The total goes to the first matching host type. If the host is none of the three,
            // the value is dropped but the dialog still closes.
            if(context instanceof TimerActivity){
                ((TimerActivity)context).newDuration(full);
            }else if(context instanceof SettingActivity){
                ((SettingActivity)context).changeDefaultVal(full);
            }else if(context instanceof AddRecordActivity){
                ((AddRecordActivity)context).setDuration(full);
            }
            dismiss();
        }


    }

    //method to make the picker's selection divider transparent
    private void setDividerColor(NumberPicker picker, int color) {
        // Searches NumberPicker's own declared fields, not the subclass's, for the private field
        // named "mSelectionDivider". If no such field exists, the loop ends and the picker keeps
        // its default divider.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable;
                    // Context.getColor only exists from API 23, so older versions use the older
                    // Resources.getColor.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        colorDrawable =new ColorDrawable(context.getColor(android.R.color.transparent));
                    }else {
                        colorDrawable =new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
                    }
                    pf.set(picker,colorDrawable);
                } catch (IllegalArgumentException e) {
                    // Each reflection or resource failure is only printed, leaving the divider
                    // unchanged, so the dialog still opens.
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
}
