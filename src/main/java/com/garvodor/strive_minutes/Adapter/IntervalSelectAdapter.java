/*
 * Backs a 61-tick ruler (ticks 0–60) for choosing chime points within a session of totalDuration
 * minutes. Up to 60 minutes, each tick is one minute, and ticks past the end are grey and cannot
 * be clicked. Above 60, each tick stands for totalDuration/60 minutes and is labelled with the
 * rounded-down minute. Tapping an inner tick sends its position to chimeSetManually, and positions
 * in selectedPoints are shown with an indicator and a teal line. Every fifth tick uses a large
 * layout.
 */
package com.garvodor.strive_minutes.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.Activity.IntervalSelectionActivity;
import com.garvodor.strive_minutes.R;

import java.util.ArrayList;

/**
 * ui and click selection adapter of
 * IntervalSelectionActivity
 * contains custom ruler marking and choosing interval
 */
public class IntervalSelectAdapter extends RecyclerView.Adapter<IntervalSelectAdapter.MyViewHolder> {

    int totalDuration;
    /**
     * The 60f keeps the division in floating point. For example, 90 minutes gives 1.5 minutes per
     * tick, where integer division would give 1.
     */
    float minutesPerTick = 0;
    IntervalSelectionActivity activity;
    /**
     * Holds tick positions, not minutes. contains(position) boxes the int, so it is compared as an
     * Integer.
     */
    ArrayList<Integer> selectedPoints;

    public IntervalSelectAdapter(IntervalSelectionActivity activity, int totalDuration, ArrayList<Integer> selectedPoints) {
        this.activity = activity;
        this.totalDuration = totalDuration;
        this.selectedPoints = selectedPoints;
        minutesPerTick = totalDuration/60f;
        System.out.println(minutesPerTick+"<---------------");
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout mLayout;
        public LinearLayout mLine;
        TextView mNo;
        ImageView mIndicator;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.clickableView);
            mLine = itemView.findViewById(R.id.line);
            mNo = itemView.findViewById(R.id.ruler_number);
            mIndicator = itemView.findViewById(R.id.circleIndicator);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View types follow getItemViewType: 0 is a large tick, 1–4 are small ticks, 5 is a large
        // disabled tick, and 6–9 are small disabled ticks.
        if(viewType==0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_interval_large_line, parent, false);
            return new MyViewHolder(v);
        }else if(viewType<5){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_interval_small_line, parent, false);
            return new MyViewHolder(v);
        }else if(viewType==5){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_interval_large_disable_line, parent, false);
            return new MyViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_interval_disable_small_line, parent, false);
            return new MyViewHolder(v);
        }
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set in onBindViewHolder to the bound position, so the click reports the
            // tick index.
            int adapterPos = (int)v.getTag();
            activity.chimeSetManually(adapterPos);
        }
    };


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.mLayout.setTag(position);
        // Tick 0 and the tick equal to totalDuration are the fixed ends of the session, so they
        // are white and cannot be clicked. When totalDuration is above 60, no tick equals it or
        // lies past it, so ticks 1–60 are all clickable.
        if(position==0){
            holder.mLayout.setOnClickListener(null);
            holder.mIndicator.setVisibility(View.GONE);
            holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));

        }else if(position==totalDuration){
            holder.mLayout.setOnClickListener(null);
            holder.mIndicator.setVisibility(View.GONE);
            holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
        }else if(position>totalDuration){
            holder.mLayout.setOnClickListener(null);
            holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.grey));
        }else {
            holder.mLayout.setOnClickListener(mClick);
            holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
        }

        if(totalDuration>60){
            // Truncates to whole minutes. For example, with totalDuration 90 tick 7 is 10.5 and
            // shows "10", and tick 60 shows "90".
            int minute = (int) (minutesPerTick*position);
            holder.mNo.setText(minute+"");
        }else {
            holder.mNo.setText(position+"");
        }

        if(totalDuration<61){
            // Tick 0 is never marked, even if it is in the list. Its indicator was already hidden
            // above.
            if(selectedPoints.contains(position)){
                //show indicator
                if(position!=0)
                {
                    holder.mIndicator.setVisibility(View.VISIBLE);
                    holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.pale_teal));
                }
            }else{
                //dont show indicator
                holder.mIndicator.setVisibility(View.GONE);
                holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
            }
        }else {
            if(selectedPoints.contains(position)){
                //show indicator
                if(position!=0)
                {
                    holder.mIndicator.setVisibility(View.VISIBLE);
                    holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.pale_teal));
                }
            }else{
                //dont show indicator
                holder.mIndicator.setVisibility(View.GONE);
                holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
            }
        }

        // Disabled ticks are painted grey again because the selection step above may have set
        // their line to white or teal.
        if(position>totalDuration){
            holder.mLayout.setOnClickListener(null);
            holder.mLine.setBackgroundColor(activity.getResources().getColor(R.color.grey));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // For example, with totalDuration 45, position 40 gives type 0 (large), and position 50
        // gives 50 % 5 + 5 = 5 (large disabled).
        if(position<=totalDuration){
            return position%5;
        }
        return position%5+5;

    }

    @Override
    public int getItemCount() {
        // The ruler always has 61 ticks (0–60) whatever the duration, and the duration only
        // changes how each tick is labelled and enabled.
        return 61;
    }
}
