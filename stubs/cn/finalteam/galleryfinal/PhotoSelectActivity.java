// Stands in for the GalleryFinal library's photo picker: a plain list of the device's images with check marks and an OK button.
package cn.finalteam.galleryfinal;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the images in MediaStore and in the Pictures and DCIM folders. A tap checks or unchecks a
 * row (up to the FunctionConfig's max size); OK closes the list and hands the checked paths, in
 * the order they were checked, to GalleryFinal's callback.
 */
public class PhotoSelectActivity extends Activity {
	private final List<String> mPaths = new ArrayList<String>();
	private final List<String> mChecked = new ArrayList<String>();
	private BaseAdapter mAdapter;
	private Button mOk;
	private int mThumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GalleryFinal.sCoreConfig.noAnimation) {
			overridePendingTransition(0, 0);
		}
		setTitle("选择图片");
		mThumbSize = (int) (64 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(this);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		mOk = new Button(this);
		root.addView(mOk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = new LinearLayout(PhotoSelectActivity.this);
					row.addView(new ImageView(PhotoSelectActivity.this), mThumbSize, mThumbSize);
					CheckBox check = new CheckBox(PhotoSelectActivity.this);
					// the row takes the tap
					check.setClickable(false);
					check.setFocusable(false);
					row.addView(check);
				}
				String path = mPaths.get(position);
				GalleryFinal.sCoreConfig.imageLoader.displayImage(PhotoSelectActivity.this, path,
						(ImageView) row.getChildAt(0), new ColorDrawable(0xFFCCCCCC), mThumbSize, mThumbSize);
				CheckBox check = (CheckBox) row.getChildAt(1);
				check.setText(new File(path).getName());
				check.setChecked(mChecked.contains(path));
				return row;
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				if (mChecked.contains(path)) {
					mChecked.remove(path);
				} else if (mChecked.size() < GalleryFinal.sFunctionConfig.maxSize) {
					mChecked.add(path);
				} else {
					Toast.makeText(PhotoSelectActivity.this,
							"最多选择" + GalleryFinal.sFunctionConfig.maxSize + "张", Toast.LENGTH_SHORT).show();
				}
				showChecked();
			}
		});
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PhotoInfo> result = new ArrayList<PhotoInfo>();
				for (String path : mChecked) {
					PhotoInfo info = new PhotoInfo();
					info.setPhotoPath(path);
					result.add(info);
				}
				finish();
				if (result.isEmpty()) {
					GalleryFinal.sCallback.onHanlderFailure(GalleryFinal.sRequestCode, "没有选择图片");
				} else {
					GalleryFinal.sCallback.onHanlderSuccess(GalleryFinal.sRequestCode, result);
				}
			}
		});
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			showChecked();
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
		} else {
			load();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			load();
		}
	}

	private void load() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile() && !mPaths.contains(path)) {
					mPaths.add(path);
				}
			}
			cursor.close();
		}
		scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		// a preselected photo that is not on the device (e.g. a web image) is left out
		mChecked.addAll(GalleryFinal.sFunctionConfig.selected);
		mChecked.retainAll(mPaths);
		showChecked();
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scan(file);
			} else if (name.matches(".*\\.(jpe?g|png|gif|bmp|webp)") && !mPaths.contains(file.getPath())) {
				mPaths.add(file.getPath());
			}
		}
	}

	private void showChecked() {
		mAdapter.notifyDataSetChanged();
		mOk.setText("确定(" + mChecked.size() + ")");
	}

	@Override
	public void finish() {
		super.finish();
		if (GalleryFinal.sCoreConfig.noAnimation) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GalleryFinal.sCoreConfig.imageLoader.clearMemoryCache();
	}
}
