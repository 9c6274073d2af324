/*
 * Declares the contract between the feedback screen and its presenter: the presenter receives the
 * form's fields, and the view learns the outcome, getting a log number only on success.
 */
package com.garsadex.ssl.miniconnect.feedback.presenter;

import com.garsadex.ssl.miniconnect.feedback.bean.ImageItem;

import java.util.List;

/**
 * 说明：用于申明 View 和 Presenter 的功能
 */


public interface FeedBackContact {

    interface View {
        void submitSuccess(String logNumber);

        void submitFailed();

    }

    interface Presenter {
        void submitFeedBack(List<String> problemType,
                            String problemTime,
                            String problemDesc,
                            List<ImageItem> photoList,
                            String userContact);
    }
}
