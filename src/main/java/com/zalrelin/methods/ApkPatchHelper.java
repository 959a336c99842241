/*
 * Manages AndFix hot patches. patchInit builds the PatchManager, loads stored patches, then adds
 * the last downloaded file and, when a preference flag is set, a fixed test file. download fetches
 * a patch through xUtils into a temporary sibling file; only on success is it renamed and its
 * absolute path saved under "pref_key_patch_file_path", the same key that isDownloadSuccess and
 * patchInit read. The static mPatchManager is assigned only in patchInit, so removeAllPatch needs
 * patchInit to have run first.
 */
package com.zalrelin.methods;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.Utils;
import com.zalrelin.Global;

import java.io.File;
import java.io.IOException;

public class ApkPatchHelper {

    private static PatchManager mPatchManager;

    /**
     * Lazily created by getInstance; the helper's own state lives in preferences and the static
     * mPatchManager.
     */
    public static ApkPatchHelper in;

    public static ApkPatchHelper getInstance() {
        if (in == null) {
            in = new ApkPatchHelper();
        }
        return in;
    }

    /**
     * The steps go init with the base version name, loadPatch, then addPatch; any exception is
     * printed and swallowed, so startup continues with whatever part succeeded.
     */
    public void patchInit(Context context) {
        try {
            mPatchManager = new PatchManager(context);
            mPatchManager.init(Utils.getBaseAppVersionName(context));
            mPatchManager.loadPatch();
            // Added only when the recorded path is non-empty and the file still exists on disk.
            String patchFileString = getLastPatchPath();
            if (!TextUtils.isEmpty(patchFileString)) {
                File lastFile = new File(patchFileString);
                if (lastFile.exists()) {
                    mPatchManager.addPatch(patchFileString);
                }
            }
            boolean pref_key_add_test_patch = PrefManager.getPrefBoolean("pref_key_add_test_patch", false);
            if (pref_key_add_test_patch) {
                // The test path is added without checking that the file exists.
                String patchFilePath = "mnt/sdcard/Download/test.apatch";
                mPatchManager.addPatch(patchFilePath);
                LogUtil.show("add Test Patch File:" + patchFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void removeAllPatch() {
        mPatchManager.removeAllPatch();
    }


    /**
     * True only when the expected target's absolute path equals the recorded path; with nothing
     * recorded the comparison with null yields false.
     */
    public boolean isDownloadSuccess(String versionName, String downloadUrl) {
        File lastFile = getPatchFile(versionName, downloadUrl);
        return lastFile.getAbsolutePath().equals(getLastPatchPath());
    }

    public String getLastPatchPath() {
        return PrefManager.getPrefString("pref_key_patch_file_path", null);
    }

    public String getSaveFolderPath() {
        return Global.APK_PATCH_PATH;
    }

    public File getPatchFile(String versionName, String downloadUrl) {
        // Example: version "1.2" gives the fixed prefix followed by "1.2.apatch", inside
        // Global.APK_PATCH_PATH.
        String patchFileName = "dadabus_" + versionName + ".apatch";
        return new File(getSaveFolderPath(), patchFileName);
    }

    /**
     * Skips work when this version is already recorded or its final file already exists, so
     * repeated calls start at most one download per missing file.
     */
    public void download(String versionName, String downloadUrl) {
        if (isDownloadSuccess(versionName, downloadUrl)) {
            return;
        }
        File savePatchFile = getPatchFile(versionName, downloadUrl);
        if (savePatchFile.exists()) {
            return;
        }
        //确保保存补丁的目录存在
        File folder = savePatchFile.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        } else if (folder.exists() && folder.isFile()) {
            folder.delete();
            folder.mkdirs();
        }
        try {
            downloadPatchFile(savePatchFile, downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deleting the file and clearing the preference makes isDownloadSuccess false and stops
     * patchInit from adding it; patches already loaded into the PatchManager are left alone.
     */
    public void removeDownloadPatchFile(String versionName, String downloadUrl) {
        File savePatchFile = getPatchFile(versionName, downloadUrl);
        if (savePatchFile.exists()) {
            savePatchFile.delete();
        }
        PrefManager.setPrefString("pref_key_patch_file_path", null);
    }

    /**
     * The target is deleted first, then data goes to the same path with "tmp" appended, e.g.
     * "x.apatch" becomes "x.apatchtmp". createNewFile does not truncate an existing tmp, so resume
     * mode can continue a partial download from an earlier attempt; the call returns before the
     * download completes.
     */
    private static void downloadPatchFile(final File savePatchFile, String patchPath) throws IOException {
        savePatchFile.delete();
        final File tmpFile = new File(savePatchFile.getPath() + "tmp");
        tmpFile.createNewFile();
        HttpUtils httpUtils = new HttpUtils();
        //文件下载的方法，false: 每次重新下载; true: 断点续传
        httpUtils.download(patchPath, tmpFile.getAbsolutePath(), true, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The rename comes before the preference write, so a recorded path always refers
                // to a file already moved into place.
                tmpFile.renameTo(savePatchFile);
                PrefManager.setPrefString("pref_key_patch_file_path", savePatchFile.getAbsolutePath());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the tmp file stays, so the next download call resumes from it.
                e.printStackTrace();
            }
        });
    }
}
