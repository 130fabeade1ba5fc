package com.tortanix.bike.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns: the row layout and the binding of each row
 * come from an OnBindViewListener. The list is held, not copied, so the caller changes it in place
 * and calls notifyDataSetChanged.
 */
public class MultipleAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    private final List<T> list;
    private final OnBindViewListener<T> onBindViewListener;
    private OnItemClickListener onItemClickListener;

    public MultipleAdapter(List<T> list, OnBindViewListener<T> onBindViewListener) {
        this.list = list;
        this.onBindViewListener = onBindViewListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(onBindViewListener.getItemViewLayout(viewType), parent, false);
        CommonViewHolder holder = new CommonViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time, so a recycled row reports the item it shows now.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        onBindViewListener.onBindView(holder, list, position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface OnBindViewListener<T> {
        void onBindView(CommonViewHolder holder, List<T> list, int position);

        int getItemViewLayout(int viewType);
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
