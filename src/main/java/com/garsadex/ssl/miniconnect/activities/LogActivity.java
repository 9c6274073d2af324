/*
 * Shows the log screen: the back control finishes the activity, and the share label asks
 * FeedBackManager to export and share the logs. When a result with request code 1014 comes back
 * with RESULT_OK, a toast confirms the share.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.feedback.FeedBackManager;

/**
 * 日志界面
 */
public class LogActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView mShare;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		initView();
	}

	private void initView() {
		mShare = (TextView) findViewById(R.id.tv_share);
		mTitle = (TextView) findViewById(R.id.tv_top_title);
		findViewById(R.id.iv_top_back).setOnClickListener(this);
		mShare.setOnClickListener(this);
		mTitle.setText(R.string.log);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.tv_share:
			// Passes this activity, so any result from the share flow can return to
			// onActivityResult.
			FeedBackManager.getInstance().exportLogAndShare(this);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1014: 分享日志的请求码
		if (requestCode == 1014
				&& resultCode == RESULT_OK) {
			Toast.makeText(this, R.string.share_log, Toast.LENGTH_SHORT).show();
		}
		// Every result still reaches the superclass, including ones that do not match 1014.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
