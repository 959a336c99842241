// Stand-in for the yongchun ImageSelector library (ImageSelectorActivity): lists the image files in
// the public Pictures and DCIM folders (newest first) to tick, and returns the chosen paths as the
// ArrayList<String> extra "outputList" (request code 66). In single mode a tap returns that image;
// in multiple mode "完成" returns the ticked ones, at most maxSelectNum. The camera, preview and
// crop options are not offered.
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageSelectorActivity extends Activity {

	public static final int REQUEST_IMAGE = 66;
	public static final String REQUEST_OUTPUT = "outputList";
	public static final int MODE_SINGLE = 2;

	private final List<String> paths = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();
	private ListView listView;
	private int maxSelectNum;

	/**
	 * isShow, enablePreview and enableCrop are accepted but ignored, so the selector never shows
	 * the camera, preview or crop steps that the library offers.
	 */
	public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow,
			boolean enablePreview, boolean enableCrop) {
		Intent intent = new Intent(activity, ImageSelectorActivity.class);
		intent.putExtra("MaxSelectNum", maxSelectNum);
		intent.putExtra("SelectMode", mode);
		activity.startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxSelectNum = getIntent().getIntExtra("MaxSelectNum", 9);
		final boolean single = getIntent().getIntExtra("SelectMode", 0) == MODE_SINGLE;
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File f : files) {
			paths.add(f.getAbsolutePath());
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("完成");
		listView = new ListView(this);
		listView.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_1
				: android.R.layout.simple_list_item_multiple_choice, paths));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (single) {
					finishWith(new ArrayList<String>(Arrays.asList(paths.get(position))));
				} else if (listView.getCheckedItemCount() > maxSelectNum) {
					listView.setItemChecked(position, false);
					Toast.makeText(ImageSelectorActivity.this, "你最多可以选择" + maxSelectNum + "张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		done.setVisibility(single ? View.GONE : View.VISIBLE);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> selected = new ArrayList<String>();
				for (int i = 0; i < paths.size(); i++) {
					if (listView.isItemChecked(i)) {
						selected.add(paths.get(i));
					}
				}
				finishWith(selected);
			}
		});
		root.addView(done);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	/**
	 * The list comes from walking the two folders on disk, including subfolders, and matching on
	 * file extension, so images stored elsewhere are not listed; the library instead gathers
	 * images through the media store.
	 */
	private void collect(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (files[i].isDirectory()) {
				collect(files[i]);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
				this.files.add(files[i]);
			}
		}
	}

	private void finishWith(ArrayList<String> selected) {
		setResult(RESULT_OK, new Intent().putExtra(REQUEST_OUTPUT, selected));
		finish();
	}
}

