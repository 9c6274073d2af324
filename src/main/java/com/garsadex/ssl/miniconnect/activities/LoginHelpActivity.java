/*
 * Shows the help-and-feedback screen, with a title, a back arrow and entries for sharing logs,
 * checking the network and sending feedback. initView wires each entry to this activity's onClick,
 * which either finishes the screen, exports and shares logs through FeedBackManager, or starts the
 * diagnosis or feedback activity.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garsadex.diagnose.activity.DiagnoseWebActivity;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.feedback.FeedBackManager;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackActivity;

public class LoginHelpActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_help);
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.tv_top_title)).setText(R.string.help_and_feedback);
        findViewById(R.id.iv_top_back).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        // The network-check entry gets a listener only when HybridAuthManager reports a non-SDP
        // server; otherwise it and lin2 are hidden, so onClick never receives that id there.
        if (!HybridAuthManager.getInstance().isSDPServer()) {
            findViewById(R.id.tv_network_check).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_network_check).setVisibility(View.GONE);
            findViewById(R.id.lin2).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_problem_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch uses the clicked view's id, so only views registered in initView can reach
        // these cases.
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_network_check:
                startActivity(new Intent(this, DiagnoseWebActivity.class));
                break;
            case R.id.tv_problem_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.tv_share:
                FeedBackManager.getInstance().exportLogAndShare(this);
                break;
        }
    }
}
