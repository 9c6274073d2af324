/*
 * List adapter that binds UserItemBean entries to user_list_item rows. Each row shows a head
 * image, a description text and a tail image, all filled by convert from a single bean.
 */
package com.garsadex.ssl.miniconnect.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.adapter.imp.ListViewAdapter;
import com.garsadex.ssl.miniconnect.adapter.imp.ViewHolder;
import com.garsadex.ssl.miniconnect.bean.UserItemBean;

import java.util.List;

public class UserItemAdapter extends ListViewAdapter<UserItemBean> {

    public UserItemAdapter(Context context, List<UserItemBean> datas) {
        super(context, datas, R.layout.user_list_item);
    }
    @Override
    public void convert(ViewHolder holder, UserItemBean bean) {
        ImageView iv1 = (ImageView) holder.getView(R.id.iv1);
        // Head and tail are drawable resource ids, applied with setImageResource.
        iv1.setImageResource(bean.getHead());
        TextView tvDesc = (TextView) holder.getView(R.id.tv1);
        tvDesc.setText(bean.getDesc());
        ImageView iv2 = (ImageView) holder.getView(R.id.iv2);
        iv2.setImageResource(bean.getTail());
    }

}
