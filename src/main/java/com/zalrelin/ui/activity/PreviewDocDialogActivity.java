/*
 * Previews a document photo for DriverAuthPersonDocActivity and lets the user retake it or close
 * the preview. startThisActivity keeps the caller in a static field and passes the image path and
 * a camera request code as extras. onCreate reads them, binds the two buttons and loads the image.
 * Re-select calls openCamera on the stored caller with that code, then closes the preview.
 */
package com.zalrelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class PreviewDocDialogActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_URL = "url";
    private static final String KEY_REQUEST_CAMERA_CODE = "request_camera_code";
    private PhotoView photoView;
    private TextView tvReSelect;
    private String url;
    private View rlCancel;
    /**
     * Request code handed back to openCamera; it is -1 when the extra is missing.
     */
    private int requestCameraCode;
    /**
     * Only startThisActivity sets this, and it keeps the last caller. It is null when the preview
     * is recreated in a new process; re-select then only closes the preview.
     */
    private static DriverAuthPersonDocActivity authActivity;

    public static void startThisActivity(DriverAuthPersonDocActivity activity, String url, int requestCameraCode) {
        Intent intent = new Intent(activity, PreviewDocDialogActivity.class);
        authActivity = activity;
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_REQUEST_CAMERA_CODE, requestCameraCode);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview_doc);

        getIntentData();
        assignViews();
        initData();
    }

    private void getIntentData() {
        url = getIntent().getStringExtra(KEY_URL);
        // Default -1 applies when the caller gave no code.
        requestCameraCode = getIntent().getIntExtra(KEY_REQUEST_CAMERA_CODE, -1);
    }

    private void initData() {
        ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : "file://" + url, photoView);
    }

    private void assignViews() {
        photoView = (PhotoView) findViewById(R.id.photoView);
        tvReSelect = (TextView) findViewById(R.id.tvReSelect);
        rlCancel = findViewById(R.id.rlCancel);
        tvReSelect.setOnClickListener(this);
        rlCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Re-select asks the caller to reopen the camera first, then closes the preview
            // whether or not a caller was stored.
            case R.id.tvReSelect:
                if (authActivity != null) {
                    authActivity.openCamera(requestCameraCode);
                }
                finish();
                break;
            case R.id.rlCancel:
                finish();
                break;
        }
    }
}
