/*
 * Stores strings as files named by cache key under one directory, FILE_DIR, which is fixed at
 * class load. saveCache writes on a new thread. getCache reads in an AsyncTask and hands the text
 * to a listener on the main thread. getCacheSync reads on the caller's thread, and deleteCache
 * removes the file.
 */
package com.zalrelin.utils;

import android.os.AsyncTask;
import android.os.Environment;

import com.zalrelin.GApp;

/**
 * @Title CacheFileUtil.java
 *
 * @description: 缓存快读取工具类
 */
public class CacheFileUtil {
	private static final String DIR_NAME = "StringCache";
	public static final String FILE_DIR;
	static{
		String path;
		// getExternalFilesDir can return null when external storage is unavailable; the resulting
		// exception leads to the app-specific external path being built by hand.
		try {
			path = GApp.instance().getExternalFilesDir(DIR_NAME).getAbsolutePath();//获取缓存目录
		} catch (Exception e) {
			e.printStackTrace();
			path = Environment .getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/"
					+ GApp.instance().getPackageName() + "/files"
					+ "/" +DIR_NAME;
		}
		FILE_DIR = path;
	}

    private static class GetCacheTask extends AsyncTask<String, Integer, String> {
        String cacheKey;
        CacheListener listener;

        public GetCacheTask(String cacheKey, CacheListener listener) {
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return FileUtil.readFile(FILE_DIR + "/" + cacheKey);
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with whatever FileUtil.readFile returned for
            // FILE_DIR/cacheKey.
            listener.onGetCache(result);
        }

        @Override
        protected void onCancelled() {
        }
    }

	 public interface CacheListener{
		 public void onGetCache(String cache);
	 }

	 public static void saveCache(final String cacheKey,final String string){
		 // Returns before the write happens, and writes are not ordered with reads, so an
		 // immediate getCacheSync may still see the old content.
		 new Thread(){

			@Override
			public void run() {
				FileUtil.saveFile(FILE_DIR+"/"+cacheKey, string);
			}
			 
		 }.start();
	 }
	 
	 //删除缓存
	 public static void deleteCache(String cacheKey){
		// Targets FILE_DIR/cacheKey, the same file saveCache writes.
		FileUtil.deleteFolderOrFile(FILE_DIR+"/"+cacheKey);
	 }
	 
	 //异步获取缓存
	 public static void getCache(String cacheKey,CacheListener listener){
		 // Without a listener the read is skipped altogether, since there is nowhere to deliver
		 // it.
		 if (listener != null) {
			new GetCacheTask(cacheKey,listener).execute();
		}
	}
	 
	 //同步获取缓存
	 public static String getCacheSync(String cacheKey){
		return FileUtil.readFile(FILE_DIR+"/"+cacheKey);
	 }
	 
	 

}
