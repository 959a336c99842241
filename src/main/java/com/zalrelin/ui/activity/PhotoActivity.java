/*
 * Displays one image full-screen in a zoomable PhotoView, loaded from the URL passed in the
 * KEY_URL extra. onCreate reads the URL, looks up the views, then starts loading through Universal
 * Image Loader. The loading listener shows the progress bar when loading starts and hides it on
 * completion, failure or cancellation. The retry and network callbacks from the base activity are
 * left empty because this screen sends no request.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.network.parser.ResultData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class PhotoActivity extends SecondaryActivity{
    public static final String KEY_URL = "url";
    private PhotoView photoView;
    private ProgressBar pb;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        url = getIntent().getStringExtra(KEY_URL);
        findView();
        initData();
    }

    /**
     * findView must run first, because the listener uses pb and photoView.
     */
    private void initData(){
        ImageLoader.getInstance().displayImage(url, photoView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure only hides the progress bar; no error message is shown.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                pb.setVisibility(View.GONE);
                // On completion the loaded bitmap is also set on photoView directly.
                photoView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                pb.setVisibility(View.GONE);
            }
        });
    }
    private void findView(){
        photoView = (PhotoView)findViewById(R.id.photoView);
        pb = (ProgressBar)findViewById(R.id.pb);
    }
    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }

    /**
     * The url is passed unchanged to displayImage.
     */
    public static void startThisActivity(Context context,String url){
        Intent intent = new Intent(context,PhotoActivity.class);
        intent.putExtra(KEY_URL,url);
        context.startActivity(intent);
    }
}
