/*
 * Binds a list of FeedBackItem records to history rows. Each row shows the log number after a
 * string-resource prefix, the date, the description and a horizontal strip of photos. Every
 * ViewHolder builds its own HistoryPhotoListAdapter once, when it is constructed. onBindViewHolder
 * then hands that adapter the item's photo paths through setPhotoList, which replaces its data and
 * redraws the strip.
 */
package com.garsadex.ssl.miniconnect.feedback.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.feedback.bean.FeedBackItem;

import java.util.List;

public class FeedBackHistoryListAdapter extends RecyclerView.Adapter<FeedBackHistoryListAdapter.ViewHolder>{
    private static final String TAG = "FeedBackHistoryListAdapter";
    private Context mContext;
    /**
     * Kept by reference and may be null, in which case getItemCount reports zero. A caller that
     * changes this list must notify the adapter itself.
     */
    private List<FeedBackItem> mData;

    public FeedBackHistoryListAdapter(Context mContext, List<FeedBackItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public FeedBackHistoryListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.feed_history_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedBackHistoryListAdapter.ViewHolder viewHolder, int i) {
        FeedBackItem item = mData.get(i);

        // The log number is appended by string concatenation, so a null log number is shown as the
        // text "null".
        viewHolder.mFeedNumber.setText(mContext.getString(R.string.feed_history_item_log_number) + item.getLogNumber());
        viewHolder.mFeedDate.setText(item.getProblemDate());
        viewHolder.mFeedTxt.setText(item.getProblemText());
        // A recycled holder reuses its photo adapter, and refreshData replaces the previous row's
        // photos instead of adding to them.
        viewHolder.setPhotoList(item.getProblemPhotos());
    }

    @Override
    public int getItemCount() {
        return null==mData ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mFeedNumber;
        private TextView mFeedDate;
        private TextView mFeedTxt;
        private RecyclerView mFeedPhotosList;
        private HistoryPhotoListAdapter mPhotosAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mFeedNumber = itemView.findViewById(R.id.log_number);
            mFeedDate = itemView.findViewById(R.id.log_date);
            mFeedTxt = itemView.findViewById(R.id.log_txt);
            mFeedPhotosList = itemView.findViewById(R.id.log_photos);
            // The nested adapter and the layout manager use the application context rather than
            // the row's context, which is why the photo adapter has to start its activity as a new
            // task.
            mPhotosAdapter = new HistoryPhotoListAdapter(MiniConnectApplication.getContext());
            mFeedPhotosList.setAdapter(mPhotosAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MiniConnectApplication.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mFeedPhotosList.setLayoutManager(linearLayoutManager);
        }

        public void setPhotoList(List<String> photoList) {
            mPhotosAdapter.refreshData(photoList);
        }
    }
}
