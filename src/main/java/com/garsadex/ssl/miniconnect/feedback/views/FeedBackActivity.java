/*
 * Runs the feedback form: the user picks problem-type boxes, chooses when the problem happened
 * from a three-column date, hour and minute picker, types a description and contact, and adds
 * gallery photos. Submit validates the form, shows a non-cancelable progress dialog under
 * FEED_DIALOG_TAG and hands the fields to FeedBackPresenter, which later calls submitSuccess or
 * submitFailed; both dismiss that dialog by the same tag. mDate and mImageItems are the shared
 * state: the picker and photo callbacks update them, and submission reads them. The top-right icon
 * opens FeedBackHistoryActivity.
 */
package com.garsadex.ssl.miniconnect.feedback.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.customviews.pickerview.builder.OptionsPickerBuilder;
import com.garsadex.customviews.pickerview.listener.OnOptionsSelectChangeListener;
import com.garsadex.customviews.pickerview.listener.OnOptionsSelectListener;
import com.garsadex.customviews.pickerview.view.OptionsPickerView;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.feedback.adapter.FeedBackBoxListAdapter;
import com.garsadex.ssl.miniconnect.feedback.adapter.PhotoListAdapter;
import com.garsadex.ssl.miniconnect.feedback.bean.ImageItem;
import com.garsadex.ssl.miniconnect.feedback.presenter.FeedBackContact;
import com.garsadex.ssl.miniconnect.feedback.presenter.impl.FeedBackPresenter;
import com.garsadex.ssl.miniconnect.utils.Preconditions;
import com.garsadex.ssl.miniconnect.widget.ProgressDialogFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FeedBackActivity extends FragmentActivity implements
        View.OnClickListener,
        FeedBackBoxListAdapter.BoxClickListener,
        PhotoListAdapter.PhotoCancelClickListener,
        PhotoListAdapter.PhotoListItemClickListener,
        FeedBackContact.View {

    private static final String TAG = "FeedBackActivity";

    private static final int REQUEST_PHOTO_SELECT = 101; //starting image gallery request code

    /**
     * Last ten days as yyyy-MM-dd, oldest first, so index 9 is today; the picker's first column
     * indexes this list.
     */
    ArrayList<String> mTimerList = new ArrayList<>();

    /**
     * Hours 00 to 23, so each index equals its hour value.
     */
    ArrayList<String> mHourList = new ArrayList<>();

    /**
     * Minutes 00 to 59, so each index equals its minute value.
     */
    ArrayList<String> mMinuteList = new ArrayList<>();

    OptionsPickerView mTimePickerView;

    TextView mProblemTime;

    /**
     * Time string sent with the submission; it starts as mCurrentDate and is replaced when the
     * user confirms a picker choice.
     */
    String mDate;

    private EditText mProblemTxt;

    private EditText mUserContactTxt;

    private Button mSubmitBtn;

    private RelativeLayout mProblemTimeLine;

    private RecyclerView mFeedBackBoxList;

    private FeedBackBoxListAdapter mFeedBackBoxListAdapter;

    private RecyclerView mPhotoPickList;

    private PhotoListAdapter mPhotoListAdapter;

    private ImageView mFeedHistory;

    private GridLayoutManager mFeedBackListLayoutManager;

    private LinearLayoutManager mPhotoListLayoutManager;

    /**
     * Photos the user has added, in the order mPhotoListAdapter shows them; the cancel callback
     * removes by adapter position and submission sends this list as is.
     */
    private List<ImageItem> mImageItems = new ArrayList<>();

    /**
     * Tag shared by showProgressDialog and cancelProgressDialog so both find the same dialog
     * fragment.
     */
    private static final String FEED_DIALOG_TAG = "201";

    /**
     * Fixed when the activity object is created, in yyyy-MM-dd HH:mm form; it is the initial shown
     * time, picker title and mDate.
     */
    private String mCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").
            format(Calendar.getInstance().getTime());

    private FeedBackPresenter mPresenter;

    private RelativeLayout mFeedSuccessLayout;

    private ScrollView mFeedingLayout;

    private TextView mFeedLogNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_back);
        // Created before the views, with this activity as the View that receives the submit
        // result.
        mPresenter = new FeedBackPresenter(this);
        initViews();
        initTimePicker();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void initViews(){
        mFeedingLayout = (ScrollView) findViewById(R.id.scrollView);
        mFeedSuccessLayout = (RelativeLayout) findViewById(R.id.feedback_success);
        mFeedHistory = (ImageView) findViewById(R.id.iv_top_right);
        mFeedHistory.setImageResource(R.drawable.feed_history);
        mFeedHistory.setVisibility(View.VISIBLE);
        mFeedHistory.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.feedback);
        mProblemTime = (TextView) findViewById(R.id.problemTime);
        // Shows the creation-time default until a picker choice replaces it.
        mProblemTime.setText(mCurrentDate);
        mFeedLogNumber = (TextView) findViewById(R.id.feedback_log_number);
        mFeedBackBoxList = (RecyclerView) findViewById(R.id.feedBoxList);

        mFeedBackBoxListAdapter = new FeedBackBoxListAdapter(this);
        mFeedBackBoxListAdapter.setOnBoxClickListener(this);
        // Problem-type boxes are laid out three per row.
        mFeedBackListLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        mFeedBackBoxList.setAdapter(mFeedBackBoxListAdapter);
        mFeedBackBoxList.setLayoutManager(mFeedBackListLayoutManager);
        mProblemTimeLine = (RelativeLayout) findViewById(R.id.problemTimeLine);
        mProblemTimeLine.setOnClickListener(this);

        mPhotoPickList = (RecyclerView) findViewById(R.id.photoPickList);
        mPhotoListAdapter = new PhotoListAdapter(this);
        mPhotoListAdapter.setOnPhotoClickListener(this);
        mPhotoListAdapter.setOnPhotoCancelClickListener(this);
        mPhotoListLayoutManager = new LinearLayoutManager(this);
        mPhotoListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPhotoPickList.setAdapter(mPhotoListAdapter);
        mPhotoPickList.setLayoutManager(mPhotoListLayoutManager);
        mProblemTxt = (EditText) findViewById(R.id.problemTv);
        mUserContactTxt = (EditText) findViewById(R.id.problemContact);
        mSubmitBtn = (Button) findViewById(R.id.submit);
        mSubmitBtn.setOnClickListener(this);

        findViewById(R.id.iv_top_back).setOnClickListener(this);

    }



    private void initTimePicker() {
        // i runs from 9 down to 0, so the first entry is nine days ago and the list ends with
        // today.
        for (int i = 9; i >= 0; i--) {//获取前十天的日期
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -i);
            mTimerList.add((new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime())));
        }
        for (int i = 0; i < 24; i++) {//获取时
            // DecimalFormat("00") pads to two digits, so 7 becomes 07.
            String tempHour = new DecimalFormat("00").format(i);
            mHourList.add(tempHour);
        }
        for (int i = 0; i < 60; i++) {//获取分
            String tempMinute = new DecimalFormat("00").format(i);
            mMinuteList.add(tempMinute);
        }

        mTimePickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // On confirm, builds the shown time from the three selected indices through the
                // time_picker_titler format and stores it in mDate for submission.
                mDate = String.format(getString(R.string.time_picker_titler), mTimerList.get(options1), mHourList.get(options2), mMinuteList.get(options3));
                mProblemTime.setText(mDate);
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                // While scrolling only the picker title follows the selection; mDate and the shown
                // text stay unchanged until confirm.
                mTimePickerView.setTitleText(
                        String.format(getString(R.string.time_picker_titler),
                                mTimerList.get(options1),
                                mHourList.get(options2),
                                mMinuteList.get(options3)));
            }
        }).build();
        //添加三级联动
        mTimePickerView.setNPicker(mTimerList, mHourList, mMinuteList);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        // Preselects today (index 9) plus the current hour and minute, which works because hour
        // and minute indices equal their values; at 14:05 this selects indices 14 and 5.
        mTimePickerView.setSelectOptions(9, hours, minutes);
        mTimePickerView.setTitleText(mCurrentDate);
        // Keeps mDate equal to the shown text when the user submits without opening the picker.
        mDate = mCurrentDate;
    }

    /**
     * 显示PickerView之前关闭软键盘
     */
    public void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onPhotoListItemClick(PhotoListAdapter.PhotoListItemEnum type, int position) {

        // Only the ADD item opens the gallery; other item types do nothing here. The chosen image
        // comes back in onActivityResult under REQUEST_PHOTO_SELECT.
        if (type == PhotoListAdapter.PhotoListItemEnum.ADD) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PHOTO_SELECT);
        }
    }

    @Override
    public void onBoxClick(Button v, String title) {
        //Features are not implemented.
    }

    @Override
    public void onPhotoCancelClick(int position) {
        // position is used directly as an index into mImageItems, so it must match the adapter's
        // order; the adapter then gets the updated list.
        mImageItems.remove(position);
        mPhotoListAdapter.refreshData(mImageItems);
    }

    private boolean checkDataValid() {
        String problemDesc = mProblemTxt.getText().toString();
        List<String> txtList = null;
        txtList = mFeedBackBoxListAdapter.getProblemTypes();
        // Rejects only when no problem type is selected and the description is empty together: one
        // selected type with an empty description passes, as does no type with any text.
        if ((txtList == null || txtList.size() == 0) && (problemDesc != null && problemDesc.equals(""))) {
            Toast.makeText(this, R.string.invalid_feedback, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void showProgressDialog(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns early if a dialog with this tag already exists, so repeated taps do not stack
        // dialogs.
        if (fragmentManager.findFragmentByTag(tag) != null)
            return;

        // Non-cancelable, so the user cannot dismiss it; only cancelProgressDialog removes it once
        // the presenter reports back.
        DialogFragment dialogFragment = new ProgressDialogFragment.Builder()
                .setMessage(R.string.commiting)
                .setCancelable(false)
                .create();

        if (dialogFragment != null) {
            dialogFragment.show(fragmentManager, tag);
        }
    }

    public void cancelProgressDialog(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tag) == null)
            return;

        DialogFragment dialogFragment = (DialogFragment) fragmentManager.
                findFragmentByTag(tag);
        // Dismisses only when the fragment has a dialog that is showing; a dismiss error is logged
        // instead of thrown, so the result callback still finishes.
        if (dialogFragment != null && dialogFragment.getDialog() != null) {
            if (dialogFragment.getDialog().isShowing()) {
                try {
                    dialogFragment.dismiss();
                } catch (Exception e) {
                    Log.error2(TAG, "dialogFragment dismiss failed.", "", e);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_top_right:
                Intent intent = new Intent(this,FeedBackHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.problemTimeLine:
                // Hides the keyboard before the picker is shown over the form.
                closeInputMethod();
                mTimePickerView.show();
                break;
            case R.id.submit:
                //检查数据是否有效

                if (!checkDataValid())
                    return;

                // Shown before submitting so the result callbacks can find it by FEED_DIALOG_TAG.
                showProgressDialog(FEED_DIALOG_TAG);
                // Problem types are read fresh from the adapter, while mDate and mImageItems carry
                // the picker and photo state.
                mPresenter.submitFeedBack(mFeedBackBoxListAdapter.getProblemTypes(),
                        mDate,
                        mProblemTxt.getText().toString(),
                        mImageItems,
                        mUserContactTxt.getText().toString());
                break;
        }
    }


    /**
     * 处理图库选图的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only this screen's gallery request, and only when it was confirmed and returned
        // data.
        if (requestCode == REQUEST_PHOTO_SELECT && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            if (selectedImage != null) {
                // Queries the MediaStore DATA column of the returned URI to get a file path for
                // the ImageItem.
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                try {
                    // An empty cursor adds nothing; the finally block still closes it.
                    if (!cursor.moveToFirst()) {
                        return;
                    }

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    ImageItem imageItem = new ImageItem(picturePath);
                    Log.info(TAG, "imageItem:" + imageItem.mPath);
                    mImageItems.add(imageItem);
                } finally {
                    cursor.close();
                }
                // Reached only after a row was read, so the adapter is refreshed with the new
                // photo appended at the end.
                mPhotoListAdapter.refreshData(mImageItems);
            }
        }
    }

    @Override
    public void submitSuccess(String logNumber) {
        // Passes the current thread's looper to Preconditions.checkMainLooper before any view is
        // changed.
        Preconditions.checkMainLooper(Looper.myLooper());
        // Replaces the form with the success panel and hides submit, so the same form cannot be
        // sent again from this screen.
        mFeedingLayout.setVisibility(View.GONE);
        mFeedSuccessLayout.setVisibility(View.VISIBLE);
        mSubmitBtn.setVisibility(View.GONE);
        // The log number from the presenter is appended to the label string.
        mFeedLogNumber.setText(getString(R.string.feed_history_item_log_number) + logNumber);
        cancelProgressDialog(FEED_DIALOG_TAG);
    }

    @Override
    public void submitFailed() {
        Preconditions.checkMainLooper(Looper.myLooper());
        // The form and submit button stay visible, so the user can correct and retry.
        cancelProgressDialog(FEED_DIALOG_TAG);
        Toast.makeText(FeedBackActivity.this, R.string.log_submit_fail, Toast.LENGTH_LONG).show();
    }


}
