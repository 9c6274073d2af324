/*
 * Hosts the network diagnosis page. It creates a DiagnoseWebModel on the layout's web view,
 * registers that model for VPN status changes and then loads the page. onDestroy undoes the
 * registration and also cancels any diagnosis the page started, so results stop flowing to a
 * closed screen.
 */
package com.garsadex.diagnose.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.diagnose.DiagnoseManager;
import com.garsadex.diagnose.model.DiagnoseWebModel;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.miniconnect.R;

import wendu.dsbridge.DWebView;

public class DiagnoseWebActivity extends AppCompatActivity {
    private static final String TAG = "DiagnoseWebActivity";
    private DWebView mDiagnoseWebview;
    private DiagnoseWebModel mDiagnoseWebModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info(TAG,"onCreate");
        setContentView(R.layout.activity_diagnose_web);
        initViews();
        mDiagnoseWebModel = new DiagnoseWebModel(this,mDiagnoseWebview);
        // The model is registered before the page loads so that a reconnect started from the page
        // can receive the connected status event.
        VpnServiceManager.getInstance().registerListener(mDiagnoseWebModel);
        mDiagnoseWebModel.loadDiagnoseHtml();
    }

    private void initViews(){
        mDiagnoseWebview = findViewById(R.id.diagnose_web);
        findViewById(R.id.my_tool_bar).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_top_title)).setText(R.string.network_check);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VpnServiceManager.getInstance().unregisterListener(mDiagnoseWebModel);
        DiagnoseManager.getInstance().cancel();
    }
}
