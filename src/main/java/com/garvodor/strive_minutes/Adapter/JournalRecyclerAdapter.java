/*
 * Shows a list of journal entries as cards and sends taps back to the owning JournalListActivity.
 * onCreateViewHolder inflates a card and the holder looks up its views once. onBindViewHolder
 * fills the texts, stores the item as the card's tag and attaches two listeners that the whole
 * adapter shares. Each listener reads the tag back to find which entry was touched, then calls the
 * activity to select the entry (tap) or to offer deletion (long press).
 */
package com.garvodor.strive_minutes.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.Activity.JournalListActivity;
import com.garvodor.strive_minutes.Model.JournalItem;
import com.garvodor.strive_minutes.R;
import com.garvodor.strive_minutes.Util.ResTheme;

import java.util.List;

public class JournalRecyclerAdapter extends RecyclerView.Adapter<JournalRecyclerAdapter.MyViewHolder> {

    /**
     * Held by reference and indexed directly by position, so the count and binding follow whatever
     * this list holds when RecyclerView asks.
     */
    List<JournalItem> journalItems;
    JournalListActivity activity;
    ResTheme theme;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mDateText;
        TextView mTimeText;
        TextView mDurationText;
        TextView mJournalText;
        ImageView mCircleImage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mDateText = itemView.findViewById(R.id.item_date_text);
            mTimeText = itemView.findViewById(R.id.item_time_text);
            mDurationText = itemView.findViewById(R.id.item_duration_text);
            mJournalText = itemView.findViewById(R.id.item_journal_text);
            mCircleImage = itemView.findViewById(R.id.imageView16);
        }
    }

    public JournalRecyclerAdapter(List<JournalItem> journalItems, JournalListActivity activity){
        this.journalItems = journalItems;
        this.activity = activity;
        // Read once here, so each bind later checks the AMOLED setting through the same ResTheme
        // object.
        theme = ResTheme.getInstance(activity);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_journal_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * A single listener serves every card, because the touched entry comes from the view's tag
     * rather than from a captured position.
     */
    View.OnClickListener itemClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JournalItem journalItem = (JournalItem) v.getTag();
            activity.journalSelected(journalItem);
        }
    };

    /**
     * Returning true consumes the long press, so no ordinary click selection follows a delete
     * request.
     */
    View.OnLongClickListener itemLongClicked = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            JournalItem journalItem = (JournalItem) v.getTag();
            activity.journalForDelete(journalItem);
            return true;
        }
    };

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        JournalItem item = journalItems.get(position);
        holder.mDateText.setText(item.getDateText());
        holder.mDurationText.setText(item.getDurationText());
        holder.mTimeText.setText(item.getTimeText());
        holder.mJournalText.setText(item.getJournalText());

        // The tag must be set on every bind, because recycled cards would otherwise report the
        // entry they showed before.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(itemClicked);
        holder.itemView.setOnLongClickListener(itemLongClicked);

        // Both branches set the circle image and the duration colour, so a recycled card never
        // keeps the other theme's look.
        if(theme.checkForAmoled()) {
            holder.mCircleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.thick_double_amoled_circle));
            holder.mDurationText.setTextColor(activity.getResources().getColor(R.color.colorWhite));
        }
        else {
            holder.mCircleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.thick_double_circle));
            holder.mDurationText.setTextColor(activity.getResources().getColor(R.color.pale_teal));
        }


    }

    @Override
    public int getItemCount() {
        return journalItems.size();
    }

}
