/*
 * Shows local photo file paths as center-cropped thumbnails loaded by Glide. Tapping a thumbnail
 * opens PhotoViewActivity with that path under the "PHOTO_PATH" extra. Data arrives only through
 * refreshData; before that the list is null and no items are shown.
 */
package com.garsadex.ssl.miniconnect.feedback.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garsadex.customviews.PhotoViewActivity;
import com.garsadex.ssl.miniconnect.R;

import java.io.File;
import java.util.List;

public class HistoryPhotoListAdapter extends RecyclerView.Adapter<HistoryPhotoListAdapter.ViewHolder> {
    private static final String TAG = "HistoryPhotoListAdapter";
    /**
     * Null until refreshData is called, and stored by reference, not copied.
     */
    List<String> mPhotosPath;
    Context mContext;
    public HistoryPhotoListAdapter(Context context){
        this.mContext = context;
    }


    @NonNull
    @Override
    public HistoryPhotoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the stored context instead of the parent's, and with no parent, so no
        // layout params come from the RecyclerView.
        View view = View.inflate(mContext, R.layout.feed_history_photo_item,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryPhotoListAdapter.ViewHolder viewHolder, int i) {
        String path = mPhotosPath.get(i);
        // Each path is treated as a local file, not a URL.
        Glide.with(mContext).load(new File(path)).centerCrop().into(viewHolder.mPhoto);

        viewHolder.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                intent.putExtra("PHOTO_PATH", mPhotosPath.get(i));
                // Starting an activity from a non-Activity context such as the application context
                // requires FLAG_ACTIVITY_NEW_TASK, and this adapter may be given one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return null == mPhotosPath ? 0 : mPhotosPath.size();
    }

    /**
     * Replaces the whole list and redraws every item. Passing null leaves zero items.
     */
    public void refreshData(List<String> photosPath){
        this.mPhotosPath = photosPath;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView mPhoto;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mPhoto = itemView.findViewById(R.id.photoView);
        }
    }
}
