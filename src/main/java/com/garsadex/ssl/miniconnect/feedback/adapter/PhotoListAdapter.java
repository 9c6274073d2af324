package com.garsadex.ssl.miniconnect.feedback.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.feedback.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The feedback's photo strip: each picked photo with a remove button, then an ADD tile.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {

    public enum PhotoListItemEnum {
        ADD,
        PHOTO
    }

    public interface PhotoListItemClickListener {
        void onPhotoListItemClick(PhotoListItemEnum type, int position);
    }

    public interface PhotoCancelClickListener {
        void onPhotoCancelClick(int position);
    }

    private final Context mContext;
    private final List<ImageItem> mImageItems = new ArrayList<>();
    private PhotoListItemClickListener mPhotoClickListener;
    private PhotoCancelClickListener mPhotoCancelClickListener;

    public PhotoListAdapter(Context context) {
        mContext = context;
    }

    public void setOnPhotoClickListener(PhotoListItemClickListener listener) {
        mPhotoClickListener = listener;
    }

    public void setOnPhotoCancelClickListener(PhotoCancelClickListener listener) {
        mPhotoCancelClickListener = listener;
    }

    public void refreshData(List<ImageItem> imageItems) {
        mImageItems.clear();
        if (imageItems != null) {
            mImageItems.addAll(imageItems);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(mContext, R.layout.photo_list_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final boolean add = position == mImageItems.size();
        holder.mAdd.setVisibility(add ? View.VISIBLE : View.GONE);
        holder.mCancel.setVisibility(add ? View.GONE : View.VISIBLE);
        if (add) {
            holder.mImage.setImageDrawable(null);
        } else {
            Glide.with(mContext).load(new File(mImageItems.get(position).mPath)).into(holder.mImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhotoClickListener != null) {
                    mPhotoClickListener.onPhotoListItemClick(
                            add ? PhotoListItemEnum.ADD : PhotoListItemEnum.PHOTO, holder.getAdapterPosition());
                }
            }
        });
        holder.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhotoCancelClickListener != null) {
                    mPhotoCancelClickListener.onPhotoCancelClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImageItems.size() + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mAdd;
        TextView mCancel;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.photo_item_image);
            mAdd = itemView.findViewById(R.id.photo_item_add);
            mCancel = itemView.findViewById(R.id.photo_item_cancel);
        }
    }
}
