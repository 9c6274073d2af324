/*
 * Connects the feedback screen to FeedBackModel. Submissions go to the model unchanged, and the
 * model, built with this presenter as its listener, reports back through feedBack, which becomes a
 * View call.
 */
package com.garsadex.ssl.miniconnect.feedback.presenter.impl;

import com.garsadex.ssl.miniconnect.feedback.bean.ImageItem;
import com.garsadex.ssl.miniconnect.feedback.model.FeedBackModel;
import com.garsadex.ssl.miniconnect.feedback.presenter.FeedBackContact;

import java.util.List;

public class FeedBackPresenter implements FeedBackModel.FeedBackListener, FeedBackContact.Presenter {

    private FeedBackModel mFeedBackModel;

    private FeedBackContact.View mView;

    public FeedBackPresenter(FeedBackContact.View view) {
        mView = view;
        mFeedBackModel = new FeedBackModel(this);
    }


    @Override
    public void submitFeedBack(List<String> problemType,
                               String problemTime,
                               String problemDesc,
                               List<ImageItem> photoList,
                               String userContact){
        mFeedBackModel.submitFeedBack(problemType,problemTime,problemDesc,photoList,userContact);
    }

    @Override
    public void feedBack(boolean isSuccess, String msg) {
        // On success msg is passed on as the log number; on failure it is dropped.
        if(isSuccess){
            mView.submitSuccess(msg);
        } else{
            mView.submitFailed();
        }
    }
}
