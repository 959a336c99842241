/*
 * Collects three document photos (ID card, job card and driver card) for driver certification,
 * then uploads them. There are two entry points: a for-result launch that hands the uploaded file
 * names and URLs back to the caller, and a first-time launch that goes on to post the whole driver
 * profile itself. Each slot's current local path or http URL lives in a localOrUrl* field, which
 * only initData and the set*Background methods assign, and checkUrlsNull over those fields drives
 * the button. Pressing the button with all three photos present fires three parallel uploads
 * tagged with tokens 2–4. onSuccess gathers their results in uploadImgInfoMap and continues only
 * when all three have arrived. With a photo missing, the button instead caches the paths in
 * preferences and leaves.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.entity.UploadImgInfo;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.statistics.BusinessEventHelper;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.network.parser.UploadAliImageParser;
import com.zalrelin.ui.view.photo.imageloader.PrePhotoActivity;
import com.zalrelin.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class DriverAuthPersonDocActivity extends SecondaryActivity implements View.OnClickListener{

    /**
     * Intent extra keys shared by both launchers and getIntentData.
     */
    private static final String KEY_DRIVER_INFO = "key_driver_info";
    private static final String KEY_BTN_IS_SHOW = "key_btn_is_show";
    private static final String KEY_BTN_IS_FIRST = "key_btn_is_first";

    /**
     * A null driverInfo is replaced by an empty DriverInfo because getIntentData dereferences it
     * unconditionally. isFirst is false, so a finished upload returns its results through
     * setResult.
     */
    public static void startThisActivity(Activity context, boolean btnIsShow, DriverInfo driverInfo, int requestCode){
        Intent intent = new Intent(context, DriverAuthPersonDocActivity.class);
        intent.putExtra(KEY_DRIVER_INFO, driverInfo == null ? new DriverInfo() : driverInfo);
        intent.putExtra(KEY_BTN_IS_SHOW,btnIsShow);
        intent.putExtra(KEY_BTN_IS_FIRST,false);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * Started without a request code, so no result comes back. When all three uploads finish, this
     * flow calls postDriverInfo instead of returning data.
     */
    public static void startThisActivityByFirst(Activity context, boolean btnIsShow, DriverInfo driverInfo){
        Intent intent = new Intent(context, DriverAuthPersonDocActivity.class);
        intent.putExtra(KEY_DRIVER_INFO, driverInfo == null ? new DriverInfo() : driverInfo);
        intent.putExtra(KEY_BTN_IS_SHOW,btnIsShow);
        intent.putExtra(KEY_BTN_IS_FIRST,true);
        context.startActivity(intent);
    }

    private DriverInfo driverInfo;
    private boolean btnIsShow;
    private boolean isFirst;
    /**
     * True when the incoming status is non-empty and not "100", meaning the photos already exist
     * on the server.
     */
    private boolean hasServerData;
    private ImageView ivIdCard,ivDelIdCard;
    private ImageView ivJobCard,ivDelJobCard;
    private ImageView ivDriverCard,ivDelDriverCard;
    private Button btNext;
    /**
     * Each field holds either a local file path or an http URL. An empty value means the slot has
     * no photo.
     */
    private String localOrUrlIdCard;
    private String localOrUrlJobCard;
    private String localOrUrlDriverCard;
    private TextView tvIdCard;
    private TextView tvJobCard;
    private TextView tvDriverCard;
    private TextView tvTitle;
    private TextView tvDesc;

    /**
     * Tokens tell network callbacks apart, and the upload tokens also serve as keys in
     * uploadImgInfoMap. Request codes travel on a separate channel, so their overlapping values
     * never collide.
     */
    private final int TOKEN_INPUT_PROFILE = 1;
    private final int TOKEN_UPLOAD_IMAGE_1 = 2;
    private final int TOKEN_UPLOAD_IMAGE_2 = 3;
    private final int TOKEN_UPLOAD_IMAGE_3 = 4;
    private final int REQUEST_CODE_ID_CARD = 1;
    private final int REQUEST_CODE_JOB_CARD = 2;
    private final int REQUEST_CODE_DRIVER_CARD = 3;

    /**
     * Upload results keyed by token. It is cleared at every button press so results from an
     * earlier round cannot complete a new one.
     */
    private Map<Integer, UploadImgInfo> uploadImgInfoMap = new HashMap<>();

    private int uploadCount = 0;
    private int uploadOverCount = 0;

    /**
     * Server-side file names taken from the upload results. They are sent by postDriverInfo or
     * returned to the caller.
     */
    private String fileIdCard;
    private String fileJobCard;
    private String fileDriverCard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before getIntentData, which toggles view visibility. initData must run
        // after getIntentData, because it depends on hasServerData.
        super.onCreate(savedInstanceState);
        setTitleView("证件照片", null);
        setContentView(R.layout.activity_driver_auth_person_doc_2);

        findView();
        getIntentData();
        initData();
        checkTextViewColorWithIsError();
    }

    /**
     * Reads the launch extras and classifies the status. An empty status or "100" means no server
     * data, and the title and description are shown. Status "0" or "4" hides them. Any other
     * status, such as "2", leaves them as the layout defines.
     */
    private void getIntentData(){
        driverInfo = (DriverInfo)getIntent().getSerializableExtra(KEY_DRIVER_INFO);
        // Defaults to true if the extra is absent.
        btnIsShow = getIntent().getBooleanExtra(KEY_BTN_IS_SHOW,true);
        isFirst = getIntent().getBooleanExtra(KEY_BTN_IS_FIRST, false);

        if(!TextUtils.isEmpty(driverInfo.status) && !driverInfo.status.equals("100")){
            hasServerData = true;
            if(driverInfo.status.equals("0") || driverInfo.status.equals("4") ){
                tvTitle.setVisibility(View.GONE);
                tvDesc.setVisibility(View.GONE);
            }
        }else {
            hasServerData = false;
            tvTitle.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
        }
        btNext.setVisibility(btnIsShow ? View.VISIBLE : View.GONE);
    }

    /**
     * In the server branch the images are displayed from the server URLs, which briefly sets the
     * localOrUrl* fields to those URLs. The fields are then overwritten with the cached preference
     * paths, so the button state and any upload follow the cached paths (empty if none were
     * saved).
     */
    private void initData(){
        if(hasServerData){
            setIdCardBackground(driverInfo.cardPicUrl);
            setJobCardBackground(driverInfo.certificatePicUrl);
            setDriverCardBackground(driverInfo.permitPicUrl);

            localOrUrlIdCard = UserPrefManager.getPrefString(Global.PREF_KEY_LOCAL_PATH_ID_CARD,"");
            localOrUrlJobCard = UserPrefManager.getPrefString(Global.PREF_KEY_LOCAL_PATH_JOB_CARD,"");
            localOrUrlDriverCard = UserPrefManager.getPrefString(Global.PREF_KEY_LOCAL_PATH_DRIVER_CARD,"");
        }else {
            localOrUrlIdCard = UserPrefManager.getPrefString(Global.PREF_KEY_LOCAL_PATH_ID_CARD,"");
            localOrUrlJobCard = UserPrefManager.getPrefString(Global.PREF_KEY_LOCAL_PATH_JOB_CARD,"");
            localOrUrlDriverCard = UserPrefManager.getPrefString(Global.PREF_KEY_LOCAL_PATH_DRIVER_CARD,"");

            // The setters reassign the same cached value and render it, or the sample placeholder
            // when it is empty.
            setIdCardBackground(localOrUrlIdCard);
            setJobCardBackground(localOrUrlJobCard);
            setDriverCardBackground(localOrUrlDriverCard);
        }

        changeBtnStyle(checkUrlsNull());
    }

    private void findView(){
        ivIdCard = (ImageView)findViewById(R.id.ivIdCard);
        ivDelIdCard = (ImageView)findViewById(R.id.ivDelIdCard);
        ivJobCard = (ImageView)findViewById(R.id.ivJobCard);
        ivDelJobCard = (ImageView)findViewById(R.id.ivDelJobCard);
        ivDriverCard = (ImageView)findViewById(R.id.ivDriverCard);
        ivDelDriverCard = (ImageView)findViewById(R.id.ivDelDriverCard);
        btNext = (Button)findViewById(R.id.btNext);
        tvIdCard = (TextView)findViewById(R.id.tvIdCard);
        tvJobCard = (TextView)findViewById(R.id.tvJobCard);
        tvDriverCard = (TextView)findViewById(R.id.tvDriverCard);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvDesc = (TextView)findViewById(R.id.tvDesc);

        ivIdCard.setOnClickListener(this);
        ivDelIdCard.setOnClickListener(this);
        ivJobCard.setOnClickListener(this);
        ivDelJobCard.setOnClickListener(this);
        ivDriverCard.setOnClickListener(this);
        ivDelDriverCard.setOnClickListener(this);
        btNext.setOnClickListener(this);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        if(token == TOKEN_INPUT_PROFILE){
            this.dismissDialog();
        }
        switch (token){
            case TOKEN_INPUT_PROFILE:
                // On success, open the menu, notify status listeners of the upload and close this
                // screen.
                if (resultData.isSuccess()) {
                    MenuActivity.startThisActivity(this);
                    StatusListenerManager.getInstance().notifyListener(Global.STATUS_UPLOAD_DRIVER_INFO, null);
                    ToastUtil.showShort("资料提交成功");
                    this.finish();
                } else {
                    ToastUtil.showShort("资料提交失败\n[" + resultData.code + "]" + resultData.getMsg());
                }
                break;
            case TOKEN_UPLOAD_IMAGE_1:
            case TOKEN_UPLOAD_IMAGE_2:
            case TOKEN_UPLOAD_IMAGE_3:
                // This runs for each of the three upload callbacks in whatever order they arrive.
                // For example, if tokens 3, 2 and 4 arrive in that order, the map holds one and
                // then two entries and the check fails both times. Only after token 4 do all three
                // exist and the flow proceeds.
                if(resultData.isSuccess()){
                    UploadAliImageParser parser = (UploadAliImageParser)resultData.inflater();
                    uploadImgInfoMap.put(token,parser.uploadImgInfo);

                    UploadImgInfo info1 = uploadImgInfoMap.get(TOKEN_UPLOAD_IMAGE_1);
                    UploadImgInfo info2 = uploadImgInfoMap.get(TOKEN_UPLOAD_IMAGE_2);
                    UploadImgInfo info3 = uploadImgInfoMap.get(TOKEN_UPLOAD_IMAGE_3);

                    if(checkNotNull(info1, info2, info3)){
                        final String urlIdCard;
                        final String urlJobCard;
                        final String urlDriverCard;

                        fileIdCard = info1.file;
                        urlIdCard = info1.url;

                        fileJobCard = info2.file;
                        urlJobCard = info2.url;

                        fileDriverCard = info3.file;
                        urlDriverCard = info3.url;

                        dismissDialog();

                        // First-time flow: clear the "saved own data" flag, then submit the
                        // profile using the file names just received. postDriverInfo opens a
                        // second progress dialog on top of this one.
                        if(isFirst){
                            UserPrefManager.setPrefBoolean(Global.PREF_KEY_DRIVER_SAVE_SELF_DATA,false);
                            showProgressDialog("提交数据中~",false,false,false);
                            postDriverInfo();
                        }else{
                            // For-result flow: cache the local paths so the next opening restores
                            // them, then return each slot's file name and URL to the caller.
                            saveCacheImgs();

                            Intent data = new Intent();
                            data.putExtra("fileIdCard",fileIdCard);
                            data.putExtra("fileJobCard",fileJobCard);
                            data.putExtra("fileDriverCard",fileDriverCard);

                            data.putExtra("urlIdCard",urlIdCard);
                            data.putExtra("urlJobCard",urlJobCard);
                            data.putExtra("urlDriverCard",urlDriverCard);
                            setResult(RESULT_OK,data);
                            DriverAuthPersonDocActivity.this.finish();
                        }
                    }
                }else{
                    // A failed upload closes the dialog, but the other two requests are still in
                    // flight and may still add entries to the map.
                    dismissDialog();
                    ToastUtil.showShort("[" + resultData.code + "]图片上传失败,请重试");
                }
                break;
        }
    }

    /**
     * Persists the current slot values so initData can restore them on a later launch.
     */
    private void saveCacheImgs(){
        UserPrefManager.setPrefString(Global.PREF_KEY_LOCAL_PATH_ID_CARD,localOrUrlIdCard);
        UserPrefManager.setPrefString(Global.PREF_KEY_LOCAL_PATH_JOB_CARD,localOrUrlJobCard);
        UserPrefManager.setPrefString(Global.PREF_KEY_LOCAL_PATH_DRIVER_CARD,localOrUrlDriverCard);
    }

    /**
     * Requires all three results to be present with a non-empty file name. URLs are not checked
     * here.
     */
    private boolean checkNotNull(UploadImgInfo info1, UploadImgInfo info2, UploadImgInfo info3){
        return info1 != null && info2 != null && info3 != null
                && !TextUtils.isEmpty(info1.file)
                && !TextUtils.isEmpty(info2.file)
                && !TextUtils.isEmpty(info3.file);
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        this.dismissDialog();
        switch (token){
            case TOKEN_INPUT_PROFILE:
                ToastUtil.showShort("[" + responseCode + "]网络异常！请重试");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btNext:// 证件照片
                // Reset the per-round upload state before deciding what the button does.
                uploadImgInfoMap.clear();
                uploadCount = 0;
                uploadOverCount = 0;
                BusinessEventInfo eventInfo;

                // All three photos present: upload each slot in parallel, with ID card, job card
                // and driver card mapped to tokens 2, 3 and 4.
                if(!checkUrlsNull()){
                    showProgressDialog("提交图片中~",false,false,false);
                    UrlHttpManager.getInstance().uploadImage(this, localOrUrlIdCard, TOKEN_UPLOAD_IMAGE_1);
                    UrlHttpManager.getInstance().uploadImage(this, localOrUrlJobCard, TOKEN_UPLOAD_IMAGE_2);
                    UrlHttpManager.getInstance().uploadImage(this, localOrUrlDriverCard, TOKEN_UPLOAD_IMAGE_3);
                    uploadCount = 3;

                    eventInfo = new BusinessEventInfo("zjzptjdj",BusinessEventInfo.TRIGGER_EVENT);
                } else {
                    // Some photo missing: keep the partial work locally. The flag is set, the
                    // paths are cached, and the status becomes "100" so that getIntentData treats
                    // the data as not from the server.
                    StatusListenerManager.getInstance().notifyListener(Global.STATUS_UPLOAD_DRIVER_INFO, null);

                    UserPrefManager.setPrefBoolean(Global.PREF_KEY_DRIVER_SAVE_SELF_DATA,true);
                    saveCacheImgs();

                    driverInfo.status = "100";
                    // The first-time flow continues to the detail screen, which receives
                    // driverInfo with status "100".
                    this.finish();
                    if(isFirst){
                        DriverDetailActivity.startThisActivity(this,driverInfo);
                    }

                    eventInfo = new BusinessEventInfo("zjzpbcdj",BusinessEventInfo.TRIGGER_EVENT);
                }

                // A tracking event is recorded on both paths, with a different code for upload
                // versus save.
                BusinessEventHelper.getInstance().saveEventInfo(eventInfo);

                break;
            case R.id.ivIdCard:
                // Status "0" or "4" gives a read-only preview of the server image. Otherwise a
                // filled slot opens either the editable preview (its result comes back to
                // onActivityResult) or the plain preview, depending on btnIsShow. An empty slot
                // opens the camera.
                if(driverInfo.status != null
                        && (driverInfo.status.equals("0") || driverInfo.status.equals("4"))){
                    PrePhotoActivity.startThisActivity(this,driverInfo.cardPicUrl,false,PrePhotoActivity.TAG_PERSON_DOC_PIC_PRE);
                }else {
                    if(!TextUtils.isEmpty(localOrUrlIdCard)){
                        if(btnIsShow){
                            PreviewDocDialogActivity.startThisActivity(this,localOrUrlIdCard,REQUEST_CODE_ID_CARD);
                        }else{
                            // 预览
                            PrePhotoActivity.startThisActivity(this,localOrUrlIdCard,false,PrePhotoActivity.TAG_PERSON_DOC_PIC_PRE);
                        }
                    }else {
                        openCamera(REQUEST_CODE_ID_CARD);
                    }
                }
                break;
            case R.id.ivDelIdCard:
                // Clears the path and hides the delete icon. The shared changeBtnStyle call after
                // the switch then refreshes the button.
                setIdCardBackground(null);
                break;
            case R.id.ivJobCard:
                if(driverInfo.status != null
                        && (driverInfo.status.equals("0") || driverInfo.status.equals("4"))){
                    PrePhotoActivity.startThisActivity(this,driverInfo.certificatePicUrl,false,PrePhotoActivity.TAG_PERSON_DOC_PIC_PRE);
                }else {
                    if(!TextUtils.isEmpty(localOrUrlJobCard)){
                        if(btnIsShow){
                            PreviewDocDialogActivity.startThisActivity(this,localOrUrlJobCard,REQUEST_CODE_JOB_CARD);
                        }else{
                            PrePhotoActivity.startThisActivity(this,localOrUrlJobCard,false,PrePhotoActivity.TAG_PERSON_DOC_PIC_PRE);
                        }
                    }else {
                        openCamera(REQUEST_CODE_JOB_CARD);
                    }
                }

                break;
            case R.id.ivDelJobCard:
                setJobCardBackground(null);

                break;
            case R.id.ivDriverCard:
                if (driverInfo.status != null
                        && (driverInfo.status.equals("0") || driverInfo.status.equals("4"))) {
                    PrePhotoActivity.startThisActivity(this,driverInfo.permitPicUrl,false,PrePhotoActivity.TAG_PERSON_DOC_PIC_PRE);
                } else {
                    if(!TextUtils.isEmpty(localOrUrlDriverCard)){
                        if(btnIsShow){
                            PreviewDocDialogActivity.startThisActivity(this,localOrUrlDriverCard,REQUEST_CODE_DRIVER_CARD);
                        }else{
                            PrePhotoActivity.startThisActivity(this,localOrUrlDriverCard,false,PrePhotoActivity.TAG_PERSON_DOC_PIC_PRE);
                        }
                    }else {
                        openCamera(REQUEST_CODE_DRIVER_CARD);
                    }
                }

                break;
            case R.id.ivDelDriverCard:
                setDriverCardBackground(null);
                break;
        }
        // Runs after every click so the button always reflects whether all three slots are filled.
        changeBtnStyle(checkUrlsNull());
    }

    /**
     * Submits the driver's text fields plus the three uploaded file names. Note that the argument
     * order is ID, driver, job, unlike the token order. The reply arrives under
     * TOKEN_INPUT_PROFILE.
     */
    private void postDriverInfo(){
        showProgressDialog("数据上传中..");

        UrlHttpManager.getInstance().inputProfile(this,
                driverInfo.name, driverInfo.card,
                driverInfo.permitType, driverInfo.permit,
                driverInfo.permitStartDate, driverInfo.permitEndDate, driverInfo.permitDate,
                driverInfo.certificate,
                driverInfo.certificateStartDate, driverInfo.certificateEndDate, driverInfo.certificateDate,
                fileIdCard, fileDriverCard, fileJobCard,TOKEN_INPUT_PROFILE);
    }


    /**
     * Maps a request code to camera orientation and document key. ID card gives portrait and key
     * 1, job card gives portrait and key 3, and any other code is treated as the driver card,
     * giving landscape and key 2.
     */
    public void openCamera(int requestCode) {
        boolean isLandscape;
        int docCardKey;
        if(requestCode == REQUEST_CODE_ID_CARD){
            isLandscape = false;
            docCardKey = 1;
        }else if(requestCode == REQUEST_CODE_JOB_CARD){
            isLandscape = false;
            docCardKey = 3;
        }else {
            isLandscape = true;
            docCardKey = 2;
        }
        CameraActivity.startThisActivityForResult(this,isLandscape,docCardKey,requestCode);
    }

    private void setIdCardBackground(String url){
        localOrUrlIdCard = url;
        if(!TextUtils.isEmpty(url)){
            String urlC = url;
            if(!url.startsWith("http")){
                urlC = "file://" + urlC;
            }
            ImageLoader.getInstance().displayImage(urlC, ivIdCard,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingStarted(imageUri, view);
                    ivIdCard.setImageResource(R.drawable.sample_id_card_single);
                }
            });
            // The delete icon appears only on an editable screen. An empty value always hides it.
            if(btnIsShow){
                ivDelIdCard.setVisibility(View.VISIBLE);
            }
        }else {
            ivIdCard.setImageResource(R.drawable.sample_id_card_single);
            ivDelIdCard.setVisibility(View.GONE);
        }
    }

    /**
     * Same logic as the ID card setter, applied to the job card slot and its sample image.
     */
    private void setJobCardBackground(String url){
        localOrUrlJobCard = url;
        if(!TextUtils.isEmpty(url)){
            String urlC = url;
            if(!url.startsWith("http")){
                urlC = "file://" + urlC;
            }
            ImageLoader.getInstance().displayImage(urlC, ivJobCard,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingStarted(imageUri, view);
                    ivJobCard.setImageResource(R.drawable.sample_job_card_single);
                }
            });
            if(btnIsShow){
                ivDelJobCard.setVisibility(View.VISIBLE);
            }
        }else {
            ivJobCard.setImageResource(R.drawable.sample_job_card_single);
            ivDelJobCard.setVisibility(View.GONE);
        }
    }

    /**
     * Same logic as the ID card setter, applied to the driver card slot and its sample image.
     */
    private void setDriverCardBackground(String url){
        localOrUrlDriverCard = url;
        if(!TextUtils.isEmpty(url)){
            String urlC = url;
            if(!url.startsWith("http")){
                urlC = "file://" + urlC;
            }
            ImageLoader.getInstance().displayImage(urlC, ivDriverCard,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    ivDriverCard.setImageResource(R.drawable.sample_driver_card_single);
                }
            });
            if(btnIsShow){
                ivDelDriverCard.setVisibility(View.VISIBLE);
            }
        }else {
            ivDriverCard.setImageResource(R.drawable.sample_driver_card_single);
            ivDelDriverCard.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            String url = data.getStringExtra("url");
            switch (requestCode){
                case REQUEST_CODE_ID_CARD:
                    setIdCardBackground(url);
                    tvIdCard.setTextColor(0xff333333);
                    break;
                case REQUEST_CODE_JOB_CARD:
                    setJobCardBackground(url);
                    tvJobCard.setTextColor(0xff333333);
                    break;
                case REQUEST_CODE_DRIVER_CARD:
                    setDriverCardBackground(url);
                    tvDriverCard.setTextColor(0xff333333);
                    break;
            }
        }
        changeBtnStyle(checkUrlsNull());
    }

    /**
     * True when at least one slot is empty.
     */
    private boolean checkUrlsNull(){
        return TextUtils.isEmpty(localOrUrlIdCard) || TextUtils.isEmpty(localOrUrlJobCard) || TextUtils.isEmpty(localOrUrlDriverCard);
    }

    /**
     * In the first-time flow the button stays enabled and toggles between saving a partial set and
     * submitting a full set. Otherwise it is enabled only when all three photos exist.
     */
    private void changeBtnStyle(boolean urlsIsNull){
        if(isFirst){
            btNext.setText(urlsIsNull ? "保存" : "提交");
            btNext.setEnabled(true);
        }else {
            btNext.setEnabled(!urlsIsNull);
            btNext.setText("確定");
        }
    }

    /**
     * Turns a label red for each matching refusal code: "2" marks the ID card, "8" the driver card
     * and "13" the job card. Other codes are ignored.
     */
    private void checkTextViewColorWithIsError(){
        if(driverInfo.refuseItem != null && driverInfo.refuseItem.size() > 0){
            for(int i = 0; i < driverInfo.refuseItem.size(); i ++){
                String refuseCode = driverInfo.refuseItem.get(i);
                switch (refuseCode){
                    case "2":
                        tvIdCard.setTextColor(0xffff0000);
                        break;
                    case "8":
                        tvDriverCard.setTextColor(0xffff0000);
                        break;
                    case "13":
                        tvJobCard.setTextColor(0xffff0000);
                        break;
                }
            }
        }
    }

}
