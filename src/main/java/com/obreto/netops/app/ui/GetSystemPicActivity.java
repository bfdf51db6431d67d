/*
 * Opens the system gallery when first created and waits for the pick. It turns the picked image's
 * Uri into a file path and, for a logged-in user, forwards that path to MainActivity. The photo
 * source type read from the intent extras doubles as the request code, and a result is used only
 * when it returns that same code. onActivityResult always finishes the activity, and a failed
 * launch finishes it at once.
 */
package com.obreto.netops.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;

/**
 * 上传头像，从系统相册选择图片<br>
 * Opens the gallery and hands the picked picture's path to MainActivity, as CallSystemCameraActivity does for a
 * photo taken with the camera. Has no layout of its own.
 */
public class GetSystemPicActivity extends BaseActivity {
	/** 图片的来源类型 */
	private int picPathType = ConstantHelper.SelectPhotoFrom.PICTURE.getValue();

	/**
	 * 创建Activity<br>
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get the parameters from the parent.
		Bundle bundle = getIntent().getExtras();
		// The caller may override the source type under the same key that is later used to pass
		// the path on. Without it, the default PICTURE value is used.
		if (bundle != null && bundle.containsKey("com.obreto.netops.app.PICTURE_PATH_KEY")) {
			picPathType = bundle.getInt("com.obreto.netops.app.PICTURE_PATH_KEY");
		}

		// 打开系统相册
		if (savedInstanceState == null) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, picPathType);
			} catch (Exception ex) {
				UIHelper.ToastMessage(this, BaseException.uploadException(ErrorInfo.KEY_36301, ex));
				finish();
			}
		}
	}

	/**
	 * 取得所选图片的路径并交给MainActivity<br>
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A cancelled pick, a result for another request code, or missing data skips straight
			// to finish without any message.
			if (resultCode == RESULT_OK && requestCode == picPathType && data != null && data.getData() != null) {
				String picPath = getPath(data.getData());
				if (picPath != null && !picPath.isEmpty()) {
					// Without a login the path is discarded after the toast, and MainActivity is
					// not started.
					if (AppContext.getAppContext().isLogin()) {
						Bundle bundle = new Bundle();
						bundle.putString("com.obreto.netops.app.PICTURE_PATH_KEY", picPath);
						UIHelper.startNewActivity(this, MainActivity.class, bundle);
					} else {
						Toast.makeText(this, "尚未登录，无法使用照片", Toast.LENGTH_SHORT).show();
					}
				} else {
					UIHelper.ToastMessage(this, ErrorInfo.KEY_36301.getValue());
				}
			}
		} catch (Exception ex) {
			UIHelper.ToastMessage(this, BaseException.uploadException(ErrorInfo.KEY_36301, ex));
		}
		// 选择完成或取消, 返回原来的page
		finish();
	}

	/**
	 * 图片Uri转为文件路径
	 */
	private String getPath(Uri uri) {
		// A file Uri already holds the path. Other Uris, such as content Uris, are looked up
		// through the MediaStore DATA column. The lookup returns null when the query yields no
		// cursor or no row, and the caller reports that as a failure toast.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws if the provider has no DATA column. The exception
				// reaches onActivityResult's catch and is shown as a toast.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
