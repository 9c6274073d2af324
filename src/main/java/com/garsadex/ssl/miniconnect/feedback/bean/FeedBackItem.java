/*
 * Plain data holder for one feedback record: date, description, contact user, log number,
 * problem-type labels and photo paths, each with a getter and a setter. Nothing is validated or
 * copied. Setters store the given reference, getters return it, and any field may be null.
 */
package com.garsadex.ssl.miniconnect.feedback.bean;

import java.util.List;

public class FeedBackItem {
    private String problemDate;     //问题出现日期
    private String problemText;        //问题描述
    private String problemContactUser;      //问题联系人
    private String logNumber;               //日志编号
    /**
     * A list of label strings, the same form that FeedBackBoxListAdapter.getProblemTypes returns.
     */
    private List<String> problemType;
    private List<String> problemPhotos;    //问题照片

    public String getProblemDate() {
        return problemDate;
    }

    public void setProblemDate(String problemDate) {
        this.problemDate = problemDate;
    }

    public String getProblemText() {
        return problemText;
    }

    public void setProblemText(String problemText) {
        this.problemText = problemText;
    }

    public String getProblemContactUser() {
        return problemContactUser;
    }

    public void setProblemContactUser(String problemContactUser) {
        this.problemContactUser = problemContactUser;
    }

    public String getLogNumber() {
        return logNumber;
    }

    public void setLogNumber(String logNumber) {
        this.logNumber = logNumber;
    }

    public List<String> getProblemType() {
        return problemType;
    }

    public void setProblemType(List<String> problemType) {
        this.problemType = problemType;
    }

    /**
     * FeedBackHistoryListAdapter passes this list to HistoryPhotoListAdapter, which opens each
     * entry as a local file path. A null value shows a row with no photos.
     */
    public List<String> getProblemPhotos() {
        return problemPhotos;
    }

    /**
     * The reference is stored as given, so later changes to the list show up in the history row
     * the next time it is bound.
     */
    public void setProblemPhotos(List<String> problemPhotos) {
        this.problemPhotos = problemPhotos;
    }


}
