/*
 * Lists feedback submitted earlier, read from the JSON string that FeedBackManager keeps locally.
 * initData parses it with Gson into a FeedBackData bean and takes its item list; initViews hands
 * that list to FeedBackHistoryListAdapter and, when it is null or empty, hides the list and shows
 * the empty-state views instead. initData has to run first because the adapter receives the list
 * when it is constructed.
 */
package com.garsadex.ssl.miniconnect.feedback.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.feedback.FeedBackManager;
import com.garsadex.ssl.miniconnect.feedback.adapter.FeedBackHistoryListAdapter;
import com.garsadex.ssl.miniconnect.feedback.bean.FeedBackData;
import com.garsadex.ssl.miniconnect.feedback.bean.FeedBackItem;

import java.util.List;

public class FeedBackHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "FeedBackHistoryActivity";

    private RecyclerView mFeedBackHistoryList;

    private FeedBackHistoryListAdapter mListAdapter;

    /**
     * Stays null when there is no stored data or parsing fails; initViews treats null like an
     * empty list.
     */
    private List<FeedBackItem> feedBackItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_history);
        initData();
        initViews();
    }

    private void initData() {
        Gson gson = new Gson();
        FeedBackManager feedBackManager = FeedBackManager.getInstance();
        String FeedBackData = feedBackManager.getFeedBackLocalData();
        // Null or empty stored data skips parsing and leads to the empty-state view.
        if(TextUtils.isEmpty(FeedBackData)){
            return;
        }
        try {
            // FeedBackData.class names the bean type even though a local String has the same name;
            // any parse error is logged and leaves feedBackItems null.
            feedBackItems = gson.fromJson(FeedBackData, FeedBackData.class).getFeedBackData();
        } catch (Exception e) {
            Log.error(TAG, "initData error!", "get FeedBackData from json failed!", e);
        }
    }

    private void initViews() {
        mFeedBackHistoryList = (RecyclerView) findViewById(R.id.feed_history_list);
        mListAdapter = new FeedBackHistoryListAdapter(this, feedBackItems);
        mFeedBackHistoryList.setAdapter(mListAdapter);
        mFeedBackHistoryList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.iv_top_back).setOnClickListener(this);
        // The history screen has no top-right action.
        findViewById(R.id.iv_top_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.feedback_history);
        if (feedBackItems == null || feedBackItems.size() == 0) {
            mFeedBackHistoryList.setVisibility(View.GONE);
            findViewById(R.id.feed_back_empty_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.empty_description).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes this screen.
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
        }
    }
}
