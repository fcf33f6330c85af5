/*
 * Shows session records in a timeline where each row is a left card, a right card or a "streak
 * broken" banner. brokenStreakList runs parallel to recordList: at each position it gives the row
 * type through getPosition and says whether the row is a banner. Banner rows show only the streak
 * length. Other rows show the record's date, time and duration, store the record as a tag and
 * share two listeners. Those listeners call StatisticsActivity, so the context passed in must be
 * one.
 */
package com.garvodor.strive_minutes.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.Activity.StatisticsActivity;
import com.garvodor.strive_minutes.Model.BrokenStreak;
import com.garvodor.strive_minutes.Model.Record;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;

import java.util.List;

public class RecordRecyclerAdapter extends RecyclerView.Adapter<RecordRecyclerAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView dateText;
        public TextView timeText;
        public TextView durationText;
        public ImageView circleImage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            dateText = (TextView)itemView.findViewById(R.id.item_date);
            timeText = (TextView)itemView.findViewById(R.id.item_time);
            durationText = (TextView)itemView.findViewById(R.id.item_duration);
            circleImage = (ImageView)itemView.findViewById(R.id.imageView);
        }
    }

    private Context context;

    private List<Record> recordList;
    private List<BrokenStreak> brokenStreakList;
    ResTheme resTheme;
    /**
     * Read once in the constructor, so a theme change shows only in an adapter built afterwards.
     */
    boolean isAlmond;

    public RecordRecyclerAdapter(Context context, List<Record> recordList, List<BrokenStreak> brokenStreakList){
        this.context = context;

        this.recordList = recordList;
        this.brokenStreakList = brokenStreakList;

        resTheme = ResTheme.getInstance(context);
        isAlmond = resTheme.checkForAmoled();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 2 inflates the broken-streak banner, 1 the
        // left card, and any other value the right card.
        if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_broken_item, parent, false);
            return new MyViewHolder(view);
        }
        else if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_left_item, parent, false);
            return new MyViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_right_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    /**
     * Casts the stored context, so a context that is not a StatisticsActivity throws
     * ClassCastException on the first tap.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((StatisticsActivity)context).showSnackForDelete();
        }
    };

    View.OnLongClickListener mLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            // The record comes from the tag set in onBindViewHolder, so it is the one shown in the
            // tapped row.
            Record record = (Record) view.getTag();
            ((StatisticsActivity)context).deleteRecord(record);
            // Returning false leaves the long press unconsumed, unlike JournalRecyclerAdapter's
            // listener.
            return false;
        }
    };

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // brokenStreakList is indexed by the same position as recordList, so it needs at least
        // getItemCount entries. On a banner row the banner text uses dateText, for example "7 DAY
        // STREAK BROKEN".
        if(brokenStreakList.get(position).isBroken()) {

            holder.dateText.setText(brokenStreakList.get(position).getDays() + " DAY STREAK BROKEN");
            holder.dateText.setBackgroundColor(context.getResources().getColor(resTheme.getColor()));
            if(isAlmond)
                holder.dateText.setBackgroundColor(context.getResources().getColor(resTheme.getColor()));
        }
        else {

            Record record = recordList.get(position);

            // Only the AMOLED case changes the circle and text colour. Other themes keep the look
            // inflated from the layout.
            if (isAlmond) {
                holder.circleImage.setImageDrawable(context.getResources().getDrawable(R.drawable.custom_almond_double_circle));
                holder.durationText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }

            holder.durationText.setText(record.getDurationString());
            holder.timeText.setText(record.getStartTimeString());
            holder.dateText.setText(record.getDateString());

            // Each of the four views carries the record and both listeners, so a touch anywhere on
            // the card reaches the same entry.
            holder.durationText.setTag(record);
            holder.timeText.setTag(record);
            holder.dateText.setTag(record);
            holder.circleImage.setTag(record);

            holder.durationText.setOnClickListener(mOnClick);
            holder.timeText.setOnClickListener(mOnClick);
            holder.dateText.setOnClickListener(mOnClick);
            holder.circleImage.setOnClickListener(mOnClick);

            holder.durationText.setOnLongClickListener(mLongClick);
            holder.timeText.setOnLongClickListener(mLongClick);
            holder.dateText.setOnLongClickListener(mLongClick);
            holder.circleImage.setOnLongClickListener(mLongClick);

        }

    }

    @Override
    public int getItemCount() {
        // The count follows recordList only, even though binding and view types read
        // brokenStreakList at the same positions.
        return recordList.size();
    }
    @Override
    public int getItemViewType(int position) {
        return brokenStreakList.get(position).getPosition();
    }
}
