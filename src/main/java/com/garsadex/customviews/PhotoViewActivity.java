/*
 * Image viewer that reads a file path from the launching intent's PHOTO_PATH extra and has Glide
 * load that file into a PhotoView.
 */
package com.garsadex.customviews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.garsadex.ssl.miniconnect.R;

import java.io.File;

public class PhotoViewActivity extends AppCompatActivity {

    public static final String PHOTO_KEY = "PHOTO_PATH";

    private PhotoView mPhotoView;
    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_view);

        if (getIntent().getExtras() != null) {
            // The extra must be a String; any other type throws ClassCastException here.
            mPhotoPath = (String) getIntent().getExtras().get(PHOTO_KEY);
        }
        mPhotoView = findViewById(R.id.photoPreView);
        // With no extras, or a null or empty path, nothing is loaded and the view stays blank.
        if (!TextUtils.isEmpty(mPhotoPath)) {
            Glide.with(this).load(new File(mPhotoPath)).into(mPhotoView);
        }


    }
}
