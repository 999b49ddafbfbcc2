/*
 * Lets the driver attach gallery photos and recorded videos as evidence for a no-fault
 * cancellation. fileList drives a 3-column grid and ends with a "click" placeholder that opens a
 * chooser; each new path is inserted just before that placeholder. pathList keeps the LocalMedia
 * of gallery picks for full-screen preview, and pathIndex maps a path back to its place there.
 * Gallery picks return under PictureConfig.CHOOSE_REQUEST and camera videos under
 * Constants.VIDEO_CODE, while camera permission is requested first and handled in
 * onRequestPermissionsResult.
 */
package com.draratra.driver95128.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.PhotoOrVideAdapter;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class DrunkennessCancelOrderActivity extends BaseActivity {

	private TextView title_left;
	private TextView title_center;
	private TextView tv_salfe_title;
	private RecyclerView recy_photo;
	/**
	 * Holds the video lookup query; the finally block in onActivityResult closes it.
	 */
	private Cursor cursor;
	private GridLayoutManager gridLayoutManager;

	private PhotoOrVideAdapter photoOrVideAdapter;
	/**
	 * Paths shown in the grid, followed by the "click" placeholder entry.
	 */
	private List<String> fileList = new ArrayList<>();
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.title_left:
					MyActivityManager.getInstance().removeActivity(DrunkennessCancelOrderActivity.this);
					break;
			}
		}
	};
	/**
	 * Replaced by each gallery result before its entries are copied into fileList and pathList.
	 */
	private List<LocalMedia> selectList = new ArrayList<>();
	/**
	 * Only gallery picks are kept here; camera videos go into fileList alone.
	 */
	private List<LocalMedia> pathList = new ArrayList<>();
	private String path = "";

	@Override
	protected void initView() {
		setStatusBarTextColor(false);
		setContentView(R.layout.activity_drunkenness_cancel_order);
		title_left = findViewById(R.id.title_left);
		title_center=findViewById(R.id.title_center);
		title_center.setText("醉酒无责取消");
		tv_salfe_title = findViewById(R.id.tv_salfe_title);
		recy_photo = findViewById(R.id.recy_photo);
		tv_salfe_title.setTypeface(MyApplication.getInstance().font_middle);
		initRecy();
	}

	private void initRecy() {
		// The placeholder's last three letters, "ick", send a tap on it to the chooser dialog.
		fileList.add("click");
		gridLayoutManager = new GridLayoutManager(this, 3);
		recy_photo.setLayoutManager(gridLayoutManager);
		photoOrVideAdapter = new PhotoOrVideAdapter(this, fileList, gridLayoutManager);
		recy_photo.setAdapter(photoOrVideAdapter);
		photoOrVideAdapter.setOnItemClickListener(new PhotoOrVideAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// findViewByPosition returns only items that are laid out, so a position is looked
				// up only for a row that was just tapped.
				ImageView iv = gridLayoutManager.findViewByPosition(position).findViewById(R.id.iv_delete);
				// While delete icons are showing, a tap only hides them all and opens nothing.
				if (iv.getVisibility() == View.VISIBLE) {
					hideDeleteView();
				} else {
					String filePath = fileList.get(position);
					// the trailing "click" entry ends in "ick" and opens the chooser
					String type = filePath.substring(filePath.length() - 3, filePath.length()).toLowerCase();
					// Picks the action by the path's last three characters, lowercased: "/a/b.JPG"
					// gives "jpg". A suffix outside these four cases does nothing.
					switch (type) {
						case "jpg":

							// The preview index is found by matching the path in pathList, not by
							// the grid position.
							PictureSelector.create(DrunkennessCancelOrderActivity.this).externalPicturePreview(pathIndex(filePath), pathList);
							break;
						case "png":

							PictureSelector.create(DrunkennessCancelOrderActivity.this).externalPicturePreview(pathIndex(filePath), pathList);
							break;
						case "mp4":
							// A video plays straight from its fileList path.
							PictureSelector.create(DrunkennessCancelOrderActivity.this).externalPictureVideo(fileList.get(position));
							break;
						case "ick":
							showChooseDialog();
							break;
					}
				}
			}

			@Override
			public void onDeleteClick(ImageView view, int position) {
				// A non-mp4 entry is also removed from pathList, found by its path, so preview
				// indexes stay in line with the remaining photos; the entry then leaves fileList
				// and the grid redraws.
				String path = fileList.get(position);
				String type = path.substring(path.length() - 3, path.length()).toLowerCase();
				if (!type.equals("mp4")) {
					pathList.remove(pathIndex(path));
				}
				fileList.remove(position);
				photoOrVideAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The index in pathList of the gallery entry with this path. Camera videos sit in fileList
	 * only, so a fileList position is no index into pathList.
	 */
	private int pathIndex(String filePath) {
		for (int i = 0; i < pathList.size(); i++) {
			if (filePath.equals(pathList.get(i).getCompressPath())) {
				return i;
			}
		}
		return -1;
	}

	private void hideDeleteView() {
		// Stops one short of the end so the trailing placeholder is left alone.
		for (int i = 0; i < fileList.size() - 1; i++) {
			ImageView iv = gridLayoutManager.findViewByPosition(i).findViewById(R.id.iv_delete);
			iv.setVisibility(View.GONE);
		}

	}


	@Override
	protected void initClick() {
		title_left.setOnClickListener(onclick);
	}

	private void showChooseDialog() {
		// Bottom-sheet chooser offering cancel, gallery photos or a camera video.
		final Dialog photoDialog = new Dialog(this, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_video, null);
		Window dialogWindow = photoDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogStyle);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		photoDialog.setContentView(view);
		photoDialog.setCanceledOnTouchOutside(true);//触摸dialog之外的地方，关闭dialog
		photoDialog.show();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(params);
		TextView tv_cancel = photoDialog.findViewById(R.id.tv_cancel);
		tv_cancel.setTypeface(MyApplication.getInstance().font_middle);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoDialog != null) {
					photoDialog.dismiss();
				}

			}
		});
		photoDialog.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoDialog != null) {
					photoDialog.dismiss();
				}
				PictureSelector.create(DrunkennessCancelOrderActivity.this)
						.openGallery(PictureMimeType.ofImage())
						.selectionMode(PictureConfig.MULTIPLE)
						.compress(true)
						.previewVideo(false)
						.enablePreviewAudio(false)
						.maxSelectNum(7 - fileList.size())
						.minSelectNum(1)
						.forResult(PictureConfig.CHOOSE_REQUEST);

			}
		});
		photoDialog.findViewById(R.id.tv_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without camera permission the dialog stays open and a request is made under
				// PERMISSION_VIDEO_CODE; onRequestPermissionsResult then starts recording.
				if (MyUtils.hasPermission(DrunkennessCancelOrderActivity.this, Manifest.permission.CAMERA)) {
					if (photoDialog != null) {
						photoDialog.dismiss();
					}
					startCameraVideo();
				} else {
					MyUtils.requestPermissions(DrunkennessCancelOrderActivity.this, Constants.PERMISSION_VIDEO_CODE, Manifest.permission.CAMERA);
				}

			}
		});
	}

	private void startCameraVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Asks the camera app for high quality and a limit of 30 seconds.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		startActivityForResult(intent, Constants.VIDEO_CODE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery opens with request code PictureConfig.CHOOSE_REQUEST and its result is matched here.
		if (requestCode == PictureConfig.CHOOSE_REQUEST) {
			// Read whatever the result code is; entries without a compressed path are skipped, and
			// other suffixes only show a toast.
			selectList = PictureSelector.obtainMultipleResult(data);
			if (!selectList.isEmpty()) {
				for (int i = 0; i < selectList.size(); i++) {
					LocalMedia localMedia = selectList.get(i);

					path = localMedia.getCompressPath();
					Log.e("path", "path=" + path);
					if (path != null && !TextUtils.isEmpty(path)) {
						String type = path.substring(path.length() - 3, path.length()).toLowerCase();
						if (type.equals("jpg") || type.equals("png") || type.equals("mp4")) {
							// Inserting at size - 1 keeps the "click" placeholder last.
							fileList.add(fileList.size() - 1, path);//添加图片路径
							pathList.add(localMedia);//大图预览专用
						} else {
							MyUtils.showToast("仅支持png/jpg/MP4格式");
						}
					}
				}
				recy_photo.removeAllViews();
				photoOrVideAdapter.notifyDataSetChanged();
			}
		}
		// A camera video is handled only on RESULT_OK with returned data.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = null;
			String videoPath = "";
			if (requestCode == Constants.VIDEO_CODE) {
				try {
					uri = data.getData();
					String[] filePathColumns = {MediaStore.Images.Media.DATA};
					cursor = getContentResolver().query(uri, filePathColumns, null, null, null);
					// A file uri has no row to query: the uri's own path names the file. A row
					// without a value in the column gives no path, which is refused below.
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
						videoPath = cursor.getString(columnIndex);
					} else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
						videoPath = uri.getPath();
					}
					// A null path gives "", so the check below fails. Math.max keeps a path
					// shorter than three characters whole: "ab" stays "ab".
					String mediaType = videoPath == null ? "" : videoPath.substring(Math.max(0, videoPath.length() - 3)).toLowerCase();

					if (mediaType.equals("mp4")) {
						fileList.add(fileList.size() - 1, videoPath);
						recy_photo.removeAllViews();
						photoOrVideAdapter.notifyDataSetChanged();
					} else {
						MyUtils.showToast("仅支持MP4格式");
					}
					Log.e("path", "videoPath=" + videoPath);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case Constants.PERMISSION_VIDEO_CODE:
				// Only the camera permission is requested under this code, so the first result
				// decides it; if granted, recording starts at once.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCameraVideo();
				} else {
					MyUtils.showToast("请打开相机权限");
				}
				break;
		}
	}
}
