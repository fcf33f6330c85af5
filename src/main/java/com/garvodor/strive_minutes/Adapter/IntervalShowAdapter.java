/*
 * Lists the chosen interval points as read-only text rows, framed by a "0 start" row and a
 * "<totalDuration> end" row. A list of n entries gives n + 2 rows, and row i from 1 to n shows
 * entry i − 1. For example, ["10","20"] with a total of 30 gives "0 start", "10", "20" and "30
 * end".
 */
package com.garvodor.strive_minutes.Adapter;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvodor.strive_minutes.R;

import java.util.ArrayList;

/**
 * This is used to show all user selected points
 * as read-only text fields
 */
public class IntervalShowAdapter extends RecyclerView.Adapter<IntervalShowAdapter.MyViewHolder> {

    ArrayList<String> currentList;
    int totalDuration;
    public IntervalShowAdapter(ArrayList<String> currentList,int totalDuration) {
        this.currentList = currentList;
        this.totalDuration = totalDuration;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        EditText mNumberText;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mNumberText = itemView.findViewById(R.id.intervalNumberShowText);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_interval_show_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        if(position == 0){
            holder.mNumberText.setText("0"+" start");
            // Every branch sets TYPE_NULL, so no keyboard opens for any row, including recycled
            // views.
            holder.mNumberText.setInputType(InputType.TYPE_NULL);
        }else if(position == currentList.size()+1){
            holder.mNumberText.setText(totalDuration+" end");
            holder.mNumberText.setInputType(InputType.TYPE_NULL);
        }else{
            holder.mNumberText.setText(currentList.get(position-1));
            holder.mNumberText.setInputType(InputType.TYPE_NULL);
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the fixed start and end entries around the list.
        return currentList.size()+2;
    }
}
