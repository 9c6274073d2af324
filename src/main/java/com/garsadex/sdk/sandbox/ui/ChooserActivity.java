package com.garsadex.sdk.sandbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garsadex.ssl.miniconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sandbox's chooser: the apps that can take the intent and that the app may share with (the
 * package manager's answers are filtered), started with the one picked.
 */
public class ChooserActivity extends Activity {
    private final List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
    private Intent target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sandbox_chooser_title);
        Intent intent = getIntent();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) instanceof Intent) {
            target = new Intent((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        } else {
            target = new Intent(intent).setComponent(null);
        }
        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<String>();
        for (ResolveInfo info : pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (!getPackageName().equals(info.activityInfo.packageName)) {
                targets.add(info);
                labels.add(String.valueOf(info.loadLabel(pm)));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = targets.get(position);
                startActivity(target.setClassName(info.activityInfo.packageName, info.activityInfo.name));
                finish();
            }
        });
        setContentView(list);
    }
}
