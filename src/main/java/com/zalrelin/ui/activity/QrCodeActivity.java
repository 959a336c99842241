/*
 * Scans QR codes with a camera view. When started with needResult 1, it posts the decoded text as
 * a ScanQRCodeEvent on the default EventBus and closes; with any other value a scan only vibrates
 * and the screen stays open. Scanning starts in onCreate once views are found, the camera stops in
 * onStop, scanning resumes in onRestart, and the view is released in onDestroy.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.event.ScanQRCodeEvent;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class QrCodeActivity extends SecondaryActivity implements QRCodeView.Delegate {
    private static final String EXTRA_NEED_RESULT = "needResult";

    private ZXingView mQRCodeView;

    /**
     * 1 asks for the result back through EventBus; read from the intent, defaulting to 0 when the
     * extra is absent.
     */
    private int needResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        setTitleView("扫一扫", null);
        findViews();
        initData();
    }

    @Override
    public void onRetryClick() {

    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null)
            needResult = intent.getIntExtra(EXTRA_NEED_RESULT, 0);
    }

    private void findViews() {
        mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
        mQRCodeView.startSpot();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        if (needResult == 1) {
            EventBus.getDefault().post(new ScanQRCodeEvent(result));
            finish();
        }

    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as feedback for each successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtil.showShort("打开相机出错");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stops the camera, so returning to the screen has to start scanning again.
        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }

    /**
     * @param needResult 为 1 时扫描结果通过事件返回并关闭页面
     */
    public static void startThisActivity(Context context, int needResult) {
        Intent intent = new Intent(context, QrCodeActivity.class);
        intent.putExtra(EXTRA_NEED_RESULT, needResult);
        context.startActivity(intent);
    }

}
