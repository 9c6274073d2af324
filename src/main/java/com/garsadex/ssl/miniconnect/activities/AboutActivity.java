/*
 * Shows an about screen with a header and back button, the installed app version, a one-row list
 * whose only row opens the disclaimer screen, and a record-filing label that opens a fixed web
 * page in an external viewer. onCreate inflates the layout, then initView wires views and
 * listeners before initData builds the list, because initData sets the adapter on the list view
 * that initView found.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.adapter.UserItemAdapter;
import com.garsadex.ssl.miniconnect.bean.UserItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for the back button and the filing label, and as item listener for the
 * list, so onClick switches on the view id and onItemClick on the row position.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private static final String TAG = "AppAbout";
    private ListView mListView;
    private UserItemAdapter mAdapter;
    private List<UserItemBean> mDatas;
    private TextView mTitle;
    private View mTopBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initData();

    }

    /**
     * Reads the versionName of this app's own package from the package manager; if the lookup
     * throws, it prints the stack trace and returns null, which goes straight to the version
     * label.
     */
    private String getVersionName(Context context){
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initView(){

        mListView = findViewById(R.id.mlv);
        mTitle = findViewById(R.id.tv_top_title);
        mTopBg = findViewById(R.id.my_tool_bar);
        findViewById(R.id.iv_top_back).setOnClickListener(this);
        findViewById(R.id.tv_about_put_on_record).setOnClickListener(this);

        TextView tv = findViewById(R.id.tv_version);
        tv.setText(getVersionName(this));

        mListView.setOnItemClickListener(this);
        mTitle.setText(R.string.about);
        mTopBg.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Row order matters because onItemClick picks the target by position, so the disclaimer row
     * must stay at index 0.
     */
    private void initData(){

        mDatas = new ArrayList<>();
        UserItemBean disclaimer = new UserItemBean(R.mipmap.ic_disclaimer, R.string.disclaimer,R.mipmap.ic_jump);
        mDatas.add(disclaimer);

        mAdapter = new UserItemAdapter(this,mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_about_put_on_record:
                gotoICPSite();
                break;
            default:break;
        }
    }

    /**
     * Fires a view intent for the fixed address; if no app on the device can handle it,
     * startActivity throws.
     */
    private void gotoICPSite(){
        Log.info(TAG, "gotoICPSite");
        Uri uri = Uri.parse("https://beian.miit.gov.cn");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions follow the order rows were added in initData; any other position does nothing.
        switch (position){
            case 0:
                Intent intent = new Intent(this,DisclaimerActivity.class);
                startActivity(intent);
                break;

            default:break;
        }

    }
}
