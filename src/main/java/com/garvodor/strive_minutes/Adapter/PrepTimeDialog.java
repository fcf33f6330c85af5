/*
 * Shows a modal dialog for picking a preparation time in minutes, split across an hour picker
 * (0–9) and a minute picker (0–59). The constructor only stores the old duration. onCreate builds
 * the window, themes the background, hides the pickers' dividers and preloads the pickers from
 * that duration. Confirming joins the two pickers back into minutes and hands the total to the
 * SettingActivity that opened the dialog. Cancelling just dismisses.
 */
package com.garvodor.strive_minutes.Adapter;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garvodor.strive_minutes.Activity.SettingActivity;
import com.garvodor.strive_minutes.Custom.CustomNumberPicker;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;

import java.lang.reflect.Field;

public class PrepTimeDialog extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button yes, no;
    ConstraintLayout constraintLayout;
    CustomNumberPicker min;
    CustomNumberPicker hour;
    Context context;

    /**
     * Total minutes, split into the pickers' hour and minute parts in onCreate.
     */
    int oldDuration = 0;

    public PrepTimeDialog(@NonNull Context context, int duration) {
        super(context);
        this.context = context;
        oldDuration = duration;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_prep_dialog);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Together with FLAG_DIM_BEHIND, this darkens the screen behind the dialog to 85 percent.
        lp.dimAmount = 0.85f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lp);

        constraintLayout = (ConstraintLayout) findViewById(R.id.prepConstraintLayout);

        ResTheme theme = ResTheme.getInstance(context);
        if(theme.checkForAmoled())
            constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBlack));
        else
            constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.colorAll));

        hour = (CustomNumberPicker) findViewById(R.id.customHourPicker);
        // Bounds are set before setValue below, so the preloaded values fall inside the picker
        // ranges.
        hour.setMaxValue(9);
        hour.setMinValue(0);
        setDividerColor(hour, R.color.offWhite);

        min = (CustomNumberPicker) findViewById(R.id.customMinPicker);
        min.setMinValue(0);
        min.setMaxValue(59);
        setDividerColor(min, R.color.offWhite);

        yes = (Button) findViewById(R.id.dialogYes);

        no = (Button) findViewById(R.id.dialogNo);

        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        final int MINUTESINANHOUR = 60;
        // The duration is split with integer division and remainder: for example, 135 minutes
        // gives hour 2 and minute 15.
        int hourPart = oldDuration / MINUTESINANHOUR;
        int minPart = oldDuration % MINUTESINANHOUR;

        hour.setValue(hourPart);
        min.setValue(minPart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogYes:
                getNewDuration();
                break;
            case R.id.dialogNo:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void getNewDuration() {

        int duration = 0;

        final int MINUTESINANHOUR = 60;

        // This reverses the split in onCreate: hour 2 and minute 15 give 60 × 2 + 15 = 135. The
        // largest possible value is 9 × 60 + 59 = 599.
        duration = (MINUTESINANHOUR * hour.getValue()) + min.getValue();

        // The new value is only delivered when the dialog was created with a SettingActivity
        // context. Otherwise confirming just closes it.
        if (context instanceof SettingActivity) {
            ((SettingActivity) context).changePrepVal(duration);
        }

        dismiss();
    }

    // Hides the picker's selection divider by replacing it via reflection with a transparent drawable
    private void setDividerColor(NumberPicker picker, int color) {

        // NumberPicker's declared fields are searched by name and the loop stops at the first
        // match. If no field has that name, the picker is left unchanged.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Context.getColor exists only from API 23 (M), so older devices read the same
                    // transparent colour through Resources.
                    pf.set(picker, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?new ColorDrawable(context.getColor(android.R.color.transparent)):new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                } catch (IllegalArgumentException e) {
                    // Reflection failures are printed and ignored, so the dialog still opens with
                    // the default divider.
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
