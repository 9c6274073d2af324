package com.garsadex.ssl.miniconnect.feedback.bean;

import java.util.List;

/**
 * The feedback history kept in preferences as JSON, newest entry first.
 */
public class FeedBackData {
    private List<FeedBackItem> feedBackData;

    public List<FeedBackItem> getFeedBackData() {
        return feedBackData;
    }

    public void setFeedBackData(List<FeedBackItem> feedBackData) {
        this.feedBackData = feedBackData;
    }
}
