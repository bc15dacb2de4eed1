/*
 * Lists string marks as text labels in a RecyclerView and passes each tapped mark, with its view,
 * to an optional click listener.
 */
package com.garralia.android.fvclient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralia.android.fvclient.R;

import java.util.Collections;
import java.util.List;

public class FlexboxMarksAdapter extends RecyclerView.Adapter<FlexboxMarksAdapter.FlexboxViewHolder> {
    /**
     * Raw list: each element is cast to String at bind and tap time, so a non-String element
     * throws ClassCastException there.
     */
    private final List items;
    private FlexboxItemClickListener itemClickListener;

    /**
     * A null list becomes the shared immutable empty list, so getItemCount returns 0 instead of
     * throwing.
     */
    public FlexboxMarksAdapter(List marks) {
        if (marks == null)
            marks = Collections.EMPTY_LIST;

        this.items = marks;
    }

    @NonNull
    @Override
    public FlexboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flex_box_marks, parent, false);
        return new FlexboxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FlexboxMarksAdapter.FlexboxViewHolder holder, int position) {
        String mark = (String) items.get(position);
        holder.label.setText(mark);

        // With no listener, any click handler left on a recycled view is cleared; a listener set
        // later only reaches views bound after that.
        if (itemClickListener == null)
            holder.itemView.setOnClickListener(null);
        else
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind, because the item
                // may have moved since; NO_POSITION means it is gone or awaiting layout.
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;

                itemClickListener.onItemClick(v, (String) items.get(pos));
            });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    public void setItemClickListener(FlexboxItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class FlexboxViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        FlexboxViewHolder(View v) {
            super(v);
            label = v.findViewById(R.id.markText);
        }
    }

    public interface FlexboxItemClickListener {
        void onItemClick(View v, String mark);
    }
}
