/*
 * RecyclerView adapter that lists authorized apps plus one fixed trailing row for user
 * authorization. It keeps its own copy of the app list, and the item count is that size plus one.
 * The last position gets view type 0 and every other position gets type 1. Rows whose package is
 * not installed are collapsed to zero size, and recycled rows are restored from layout params
 * captured in the ViewHolder. Clicks go to an optional listener with the row type and its bean,
 * which is null for the fixed row.
 */
package com.garsadex.ssl.miniconnect.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.module.gson.AuthAppsData.AuthAppInfoBean;
import com.garsadex.ssl.miniconnect.utils.Common;
import com.garsadex.ssl.miniimageloader.MiniImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AuthAppsListAdapter extends RecyclerView.Adapter<AuthAppsListAdapter.ViewHolder> {
    private static final String TAG = "AuthAppsListAdapter";
    /**
     * Number of extra rows appended after the app data.
     */
    private static final int FIXED_ITEM_SIZE = 1;
    /**
     * Adapter-owned copy; callers' lists are copied in, never kept.
     */
    List<AuthAppInfoBean> mData = new ArrayList<>();
    OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public AuthAppsListAdapter(Context context, List<AuthAppInfoBean> data) {
        mContext = context;
        if (data != null) {
            mData.addAll(data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 apps the count is 4, so position 3 is type 0 and positions 0 to 2 are
        // type 1. With an empty list, position 0 is the fixed row.
        int dataSize = getItemCount();
        if (position == (dataSize - 1)) {
            return 0;
        }
        return 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Both view types share one layout; the type only changes how the row is bound.
        View view = View.inflate(parent.getContext(), R.layout.auth_apps_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        if (0 == itemViewType) {
            // Fixed row: local icon and label, and its click passes a null bean.
            MiniImageLoader.get(mContext).loadImage(R.mipmap.user_icon, holder.mAppIcon);
            holder.mAppName.setText(mContext.getString(R.string.str_user_auth));
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(itemViewType, null);
                    }
                }
            });
        } else if (1 == itemViewType) {
            String authAppPackageName = mData.get(position).getPackageName();
            // A null PackageInfo is taken to mean the app is not installed on this device.
            PackageInfo packageInfo = Common.getPackageInfo(mContext, authAppPackageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                Log.info(TAG, "%s is not installed",
                        mData.get(position).getAuthName());
                holder.mItemLayout.setVisibility(View.GONE);
                // Besides hiding the row, a zero-size params object stops it from taking space in
                // the list.
                holder.mItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                return;
            }
            // a recycled row may have been collapsed for an app that isn't installed
            holder.mItemLayout.setVisibility(View.VISIBLE);
            // Restores the params captured when the holder was built, undoing an earlier collapse.
            holder.mItemLayout.setLayoutParams(holder.mItemParams);
            holder.mAppName.setText(mData.get(position).getAuthName());
            MiniImageLoader.get(mContext).loadImage(mData.get(position).getAppIconUrl(), holder.mAppIcon,
                    getResourceId(mData.get(position).getPlaceholder()));
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(itemViewType,
                                mData.get(holder.getAdapterPosition()));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // mData is initialized at declaration and never reassigned, so in practice this returns
        // size plus one.
        return mData != null ? mData.size() + FIXED_ITEM_SIZE : FIXED_ITEM_SIZE;
    }

    public void setDataAndRefresh(List<AuthAppInfoBean> data) {
        // A null list is ignored and the current rows stay unchanged.
        if (data == null) {
            Log.info(TAG, "setDataAndRefresh failed AuthAppInfoBean List Data is null");
            return;
        }
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int type, AuthAppInfoBean authAppInfoBean);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mItemLayout;
        public ImageView mAppIcon;
        public TextView mAppName;
        /**
         * Original layout params of the row, kept so a collapsed row can be expanded again when it
         * is reused.
         */
        public ViewGroup.LayoutParams mItemParams;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemLayout = itemView.findViewById(R.id.app_list_item);
            mAppIcon = itemView.findViewById(R.id.app_icon);
            mAppName = itemView.findViewById(R.id.app_name);
            mItemParams = mItemLayout.getLayoutParams();
        }
    }

    private int getResourceId(String resourceName) {
        // Looks up a drawable by name in this app's package; getIdentifier returns 0 when no
        // drawable has that name.
        return mContext.getResources().getIdentifier(resourceName, "drawable", mContext.getPackageName());
    }
}
