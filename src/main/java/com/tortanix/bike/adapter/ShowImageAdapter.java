package com.tortanix.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tortanix.bike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the picked pictures followed by one "add" slot while fewer than MAX_SIZE are held. A tap
 * on any slot reports its index, so the index equal to the picture count is the add slot.
 */
public class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.ImageViewHolder> {

    private static final int MAX_SIZE = 9;

    private final Context context;
    private List<String> imageUrlList = new ArrayList<>();
    private OnPickerListener onPickerListener;

    public ShowImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows these local picture paths, in order.
     */
    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
        notifyDataSetChanged();
    }

    public void setOnPickerListener(OnPickerListener onPickerListener) {
        this.onPickerListener = onPickerListener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_show_image, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onPickerListener != null && position != RecyclerView.NO_POSITION) {
                onPickerListener.onPicker(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        if (position < imageUrlList.size()) {
            Glide.with(context).load(imageUrlList.get(position)).centerCrop().into(holder.ivImage);
        } else {
            // The add slot; clear any load a recycled picture row still has pending.
            Glide.with(context).clear(holder.ivImage);
            holder.ivImage.setImageResource(R.drawable.ic_add_picture);
        }
    }

    @Override
    public int getItemCount() {
        int size = imageUrlList.size();
        return size < MAX_SIZE ? size + 1 : size;
    }

    public interface OnPickerListener {
        /**
         * @param position index of the tapped slot
         */
        void onPicker(int position);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
        }
    }
}
