/*
 * Collects device, display, intent and bitmap helpers. Several methods only delegate to the
 * inherited versions or to NetworkUtil and FileUtil, filling in the context from GApp.instance()
 * when none is passed. The bitmap helpers draw into new ARGB_8888 bitmaps and leave their inputs
 * as they were, apart from bmpToByteArray when asked to recycle.
 */
package com.zalrelin.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrelin.GApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 公共工具类，与com.galnero.common.utils.Utils相同的方法直接继承
 */
public class Utils extends com.galnero.common.utils.Utils {

	/** 上传前压缩图片的最长边 */
	private static final int COMPRESS_MAX_SIDE = 1280;

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds the result: 11 dp at density 1.5 is 16.5, which
		// becomes 17.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToDip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void showSoftInputMethod(EditText editText) {
		showSoftInputMethod(editText, editText.getContext());
	}

	public static void hideSoftInputMethod(EditText editText) {
		hideSoftInputMethod(editText, editText.getContext());
	}

	/**
	 * 是否有GPS模块
	 */
	public static boolean hasGPSDevice(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Looks for the GPS provider in the full list of providers, whether enabled or not.
		return lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * GPS是否打开
	 */
	public static boolean isOPenGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开GPS（需要系统权限，没有权限时不生效）
	 */
	public static void openGPS(Context context) {
		try {
			// Exceptions are printed and swallowed, so callers get no sign of failure and can only
			// check isOPenGps afterwards.
			Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static String getDeviceId() {
		return getDeviceId(GApp.instance());
	}

	public static boolean isApkAvailable(String apkPath) {
		return isApkAvailable(apkPath, GApp.instance());
	}

	/**
	 * 打开系统安装界面
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 用已安装的地图应用导航到指定位置，没有地图应用时提示
	 */
	public static void gotoOtherNavi(Context context, String name, double lat, double lng) {
		// The place name is URI-encoded so spaces or brackets in it can't break the query part.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")"));
		// Without this check, startActivity would throw when no app handles geo URIs.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			ToastUtil.showShort("没有找到可用的地图应用");
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * 读取图片，失败返回null
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it can't decode. Any exception, such as an
			// unopenable URI, also yields null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 等比缩小到width*height以内，图片本来就小时原样返回
	 */
	public static Bitmap extractMiniThumb(Bitmap source, int width, int height) {
		if (source == null) {
			return null;
		}
		// The smaller ratio keeps both sides in bounds: 4000x3000 into 800x800 gives min(0.2,
		// 0.267) = 0.2, so the result is 800x600.
		float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
		if (scale >= 1) {
			return source;
		}
		// Math.max keeps each side at least one pixel for very thin images.
		return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
				Math.max(1, Math.round(source.getHeight() * scale)), true);
	}

	public static String saveDrawableReturnPath(Bitmap bitmap) {
		return FileUtil.saveDrawableReturnPath(bitmap);
	}

	/**
	 * 生成size*size的黑白二维码
	 */
	public static Bitmap createQRCode(String content, int size) throws WriterException {
		// The size is read back from the matrix rather than taken from the size argument.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Fills the pixels in row-major order, matching the stride of width passed to
				// setPixels below.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 用气泡背景bg的形状裁剪图片（先画背景，再以SRC_IN画图片），大小同图片
	 */
	public static Bitmap getRoundCornerImage(Bitmap bg, Bitmap image) {
		return getRoundCornerImage(bg, image, image.getWidth(), image.getHeight());
	}

	public static Bitmap getRoundCornerImage(Bitmap bg, Bitmap image, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect rect = new Rect(0, 0, width, height);
		// The background goes first because SRC_IN uses what is already on the transparent canvas
		// as the mask. The image then shows only where the background has coverage.
		drawBackground(canvas, bg, rect, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(image, null, rect, paint);
		return result;
	}

	/**
	 * 在图片上叠一层半透明的气泡背景，作为阴影边框
	 */
	public static Bitmap getShardImage(Bitmap bg, Bitmap image) {
		return getShardImage(bg, image, image.getWidth(), image.getHeight());
	}

	public static Bitmap getShardImage(Bitmap bg, Bitmap image, int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Rect rect = new Rect(0, 0, width, height);
		// Here the image is drawn first and the background goes on top of it.
		canvas.drawBitmap(image, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Alpha 60 out of 255 keeps the overlay faint. SRC_ATOP paints it only over pixels the
		// image already covers.
		paint.setAlpha(60);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		drawBackground(canvas, bg, rect, paint);
		return result;
	}

	private static void drawBackground(Canvas canvas, Bitmap bg, Rect rect, Paint paint) {
		byte[] chunk = bg.getNinePatchChunk();
		// A bitmap with a valid nine-patch chunk is stretched by its patches to fill rect. Any
		// other bitmap is scaled as a whole.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			new NinePatch(bg, chunk, null).draw(canvas, rect, paint);
		} else {
			canvas.drawBitmap(bg, null, rect, paint);
		}
	}

	/**
	 * 上传前压缩图片：最长边不超过COMPRESS_MAX_SIDE，存成jpg，返回新路径；读不出图片时返回原路径
	 */
	public static String compressFileByPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longest side fits: 4000x3000 needs 4, giving about
		// 1000x750. An unreadable file leaves the sizes at -1, so the loop stops at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > COMPRESS_MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		String newPath = FileUtil.saveDrawableReturnPath(BitmapFactory.decodeFile(path, options));
		// An unreadable file decodes to null, the save returns "", and the original path is
		// returned.
		return newPath.length() > 0 ? newPath : path;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			// Recycling after compress works because the bytes are already in out.
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
