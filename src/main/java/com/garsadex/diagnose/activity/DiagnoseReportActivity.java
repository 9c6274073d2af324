/*
 * Shows a diagnosis report passed in the launching intent and lets the user share it as a text
 * file. onCreate builds the views, then gives the report string to a ReportWebModel before the
 * report page loads, so the page can fetch it back through the bridge. The share button in the top
 * bar writes the report to a fixed file under the logger's root directory and offers it to other
 * apps through a FileProvider URI. The report is pretty-printed first when it parses as a JSON
 * object.
 */
package com.garsadex.diagnose.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.diagnose.DiagnoseManager;
import com.garsadex.diagnose.model.ReportWebModel;
import com.garsadex.ssl.miniconnect.R;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import wendu.dsbridge.DWebView;

public class DiagnoseReportActivity extends AppCompatActivity {
    private static final String TAG = "DiagnoseReportActivity";
    private DWebView mDiagnoseWebview;
    private ReportWebModel mReportWebModel;
    /**
     * Intent extra key under which callers such as DiagnoseWebModel pass the raw report string.
     */
    public static final String KEY_REPORT_DATA = "report";
    /**
     * Holds the report string that is shown and exported. It is set to an empty string rather than
     * null when the extra is missing, so the export always has text to write.
     */
    private String mReportData;
    private static final String REPORT_FILE_NAME = "miniconnect_diagnose_report.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.info(TAG,"onCreate");
        setContentView(R.layout.activity_diagnose_report);
        // initViews must run first because ReportWebModel is built on the web view that it looks
        // up.
        initViews();
        DiagnoseManager.getInstance().setContext(getApplicationContext());
        mReportWebModel = new ReportWebModel(this,mDiagnoseWebview);
        loadReportHtml();
    }

    /**
     * Returns null when the intent has no extras or no value under KEY_REPORT_DATA.
     */
    private String getReportData(){
        String reportData = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            reportData = bundle.getString(KEY_REPORT_DATA);
        }else {
            Log.error(TAG,"getReportData failed,bundle is null");
        }
        return reportData;
    }

    private void loadReportHtml() {
        String data = getReportData();
        if (TextUtils.isEmpty(data)) {
            mReportData = "";
            Log.error(TAG,"getReportData ret empty,reportData:" + data);
        }else{
            mReportData = data;
            Log.info(TAG,"loadReportHtml reportData:" + data);
        }
        // The string is stored before the page loads because the page fetches it through
        // getDiagnoseReport instead of having it pushed in.
        mReportWebModel.setReportJsonStr(mReportData);
        mReportWebModel.loadDiagnoseReportHtml();
    }

    private void initViews(){
        mDiagnoseWebview = findViewById(R.id.diagnose_web);
        findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_top_title)).setText(R.string.network_report);

        ImageView ivRight =  findViewById(R.id.iv_top_right);
        ivRight.setImageResource(R.mipmap.share);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportReportAndShare();
            }
        });
    }

    /**
     * Re-serialises a JSON object with indentation for the exported file. Null or empty input
     * comes back as is. If the input is not valid JSON, or is valid JSON but not an object (such
     * as an array), the parser or getAsJsonObject throws and the original string is returned
     * unchanged.
     */
    public static String prettyJsonFormat(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return jsonStr;
        }
        try {
            JsonObject jsonObject = JsonParser.parseString(jsonStr).getAsJsonObject();
            return new GsonBuilder().setPrettyPrinting().create().toJson(jsonObject);
        } catch (JsonParseException | IllegalStateException e){
            Log.error(TAG,"prettyJsonFormat failed\uff0cjson:" + jsonStr,e);
        }
        return jsonStr;
    }

    private String saveReportFile(){
        String ret = null;
        // The file name is fixed, so each export overwrites the previous report. A directory
        // occupying the path is removed first so that the file can be created.
        File file = new File(Log.getLogRootDir() + "/" + REPORT_FILE_NAME);
        if(file.isDirectory()&& !file.delete()){
            Log.error(TAG,file.getAbsolutePath() + " is dir,delete failed.");
        }
        if (!file.isFile()) {
            try {
                if (!file.createNewFile()) {
                    Log.error(TAG,file.getAbsolutePath() + " create failed.");
                }
            } catch (IOException e) {
                Log.error(TAG,"create report.txt failed.",e);
            }
        }
        FileOutputStream stream = null;
        try {
            // Opening the stream truncates any earlier content, and getBytes uses the platform
            // default charset.
            stream = new FileOutputStream(file);
            String prettyReportData = prettyJsonFormat(mReportData);
            stream.write(prettyReportData.getBytes());
            stream.close();
            // The path is returned only after the write succeeds. On an IOException ret stays
            // null, which exportReportAndShare treats as failure.
            ret = file.getAbsolutePath();
        } catch (IOException e) {
            Log.error(TAG,"write reportData to file:" + file.getAbsolutePath() + " failed.",e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.error(TAG,"close report file failed.",e);
                }
            }
        }
        return ret;
    }

    /**
     * Returns false and shows a toast when the file could not be written. Otherwise it launches a
     * chooser and returns true.
     */
    public boolean exportReportAndShare(){
        Log.info(TAG,"exportReportAndShare");
        String fileName = saveReportFile();
        if (TextUtils.isEmpty(fileName)) {
            Toast.makeText(this,R.string.share_diagnose_report_failed,Toast.LENGTH_SHORT).show();
            return false;
        }else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // FileProvider only maps files under paths configured for this authority. The
            // read-permission flag lets the receiving app open the URI.
            Uri uri = FileProvider.getUriForFile(this, getString(R.string.provider_file_authorities), new File(fileName));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_diagnose_report)));
        }
        return true;
    }
}
