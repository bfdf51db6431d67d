/*
 * Takes a profile photo with the system camera. onCreate goes fullscreen, hides the preview panel,
 * reads the photo source type from the extras (camera by default) and, for the camera, starts the
 * capture intent. onActivityResult saves the returned bitmap as a JPEG in a folder on external
 * storage and adds it to the media store. It shows the preview panel only when every save step
 * succeeded. Retake hides the panel and starts a new capture; use sends the saved path to
 * MainActivity, but only when the user is logged in. A cancelled capture finishes the activity.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 上传头像，调用系统拍照界面<br>
 */
public class CallSystemCameraActivity extends BaseActivity {
	/**
	 * Panel holding the preview image and the retake and use buttons; it stays hidden until a
	 * photo is saved.
	 */
	private LinearLayout mainLayout;
	private ImageView showPicImageView;
	private TextView restartTextView;
	private TextView usePhotoTextView;
	private String headerImgUri;
	/**
	 * Absolute path of the last saved photo, handed to MainActivity by usePic; it stays null until
	 * a capture result is processed.
	 */
	private String headerImgPath;
	/** 图片的来源类型 */
	private int picPathType = ConstantHelper.SelectPhotoFrom.CAMERA.getValue();
	/** the App Context */
	private AppContext mAppContext;

	/**
	 * 创建Activity<br>
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 改成全屏模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// FLAG_FULLSCREEN is passed as both the value and the mask, so only that bit changes.
		int screenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		window.setFlags(screenFlag, screenFlag);
		// 显示内容
		setContentView(R.layout.user_header_display);

		mAppContext = AppContext.getAppContext();
		mainLayout = (LinearLayout) findViewById(R.id.opt_pic_layout);
		mainLayout.setVisibility(View.GONE);
		OnViewClickListener listener = new OnViewClickListener();
		showPicImageView = (ImageView) mainLayout.findViewById(R.id.show_pic_imageview);
		// restart capture
		restartTextView = (TextView) mainLayout.findViewById(R.id.restart_capture_textview);
		restartTextView.setOnClickListener(listener);
		// use capture
		usePhotoTextView = (TextView) mainLayout.findViewById(R.id.use_capture_textview);
		usePhotoTextView.setOnClickListener(listener);

		// get the parameters from the parent.
		Bundle bundle = getIntent().getExtras();
		// Only an int under the picture-path key overrides the default; any value other than the
		// camera one skips the capture, and the panel stays hidden.
		if (bundle != null && bundle.containsKey("com.obreto.netops.app.PICTURE_PATH_KEY")) {
			picPathType = bundle.getInt("com.obreto.netops.app.PICTURE_PATH_KEY");
		}

		// if it is from camera, then jump to the camera capture
		if (picPathType == ConstantHelper.SelectPhotoFrom.CAMERA.getValue()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The request code is the camera value, which onActivityResult checks for.
			startActivityForResult(intent, ConstantHelper.SelectPhotoFrom.CAMERA.getValue());
		}
	}

	/**
	 * 保存拍照结果并显示<br>
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, for example the user cancelling the camera, finishes this
		// screen.
		if (resultCode == RESULT_OK) { // 用户选择获取图片成功
			int fromCamera = ConstantHelper.SelectPhotoFrom.CAMERA.getValue();
			try {
				// Other request codes, a null intent or unmounted storage fall through silently,
				// and the panel stays as it was.
				if ((requestCode == fromCamera) && (data != null)) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否可用
						Bundle bundle = data.getExtras();
						// With no output URI in the capture intent, the camera returns a small
						// bitmap in the "data" extra.
						Bitmap bm = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式
						// 创建目录
						File folderLocation = new File(Environment.getExternalStorageDirectory(),
								"SuperCanteen_User_Image");
						if (!folderLocation.exists()) {
							// mkdir creates only the last folder level; if it fails, opening the
							// file stream below throws FileNotFoundException.
							folderLocation.mkdir();
						}

						// A random UUID name means each capture, including a retake, writes a new
						// file and never overwrites an earlier one.
						String fileName = UUID.randomUUID().toString() + ".jpg";
						File file = new File(folderLocation, fileName);
						headerImgPath = file.getAbsolutePath();

						// Any failed step below sets this to false; the preview is shown only if
						// it stays true.
						boolean saveCompleted = true;
						// saving the file
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(file);
							// Quality 100 is the maximum JPEG quality.
							bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						} catch (FileNotFoundException e) {
							saveCompleted = false;
							BaseException.uploadException(ErrorInfo.KEY_36103, e);
						} finally {
							// must close the OutputStream
							try {
								if (out != null) {
									out.flush();
									out.close();
								}
							} catch (IOException e) {
								saveCompleted = false;
								BaseException.uploadException(ErrorInfo.KEY_36103, e);
							}
							// The bitmap is recycled whatever the outcome; the preview later loads
							// from the file URI, not from this bitmap.
							bm.recycle();
						}

						// 保存图片后发送广播通知更新数据库
						try {
							// Copies the saved file into the system image store; a failure marks
							// the save as incomplete.
							MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName,
									null);
						} catch (FileNotFoundException e) {
							saveCompleted = false;
							BaseException.uploadException(ErrorInfo.KEY_36104, e);
						}
						headerImgUri = "file://" + file.getAbsolutePath();
						// Asks the media scanner to index the file; this is sent even when an
						// earlier step failed.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(headerImgUri)));
						if (saveCompleted) {
							mainLayout.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(headerImgUri, showPicImageView);
						} else {
							mainLayout.setVisibility(View.GONE);
						}

					}
				}
			} catch (Exception ex) {
				// Any other failure hides the panel and is uploaded with key 36101.
				mainLayout.setVisibility(View.GONE);
				BaseException.uploadException(ErrorInfo.KEY_36101, ex);
			}
		} else {// 选择图片不成功, 然后就return原来的page
			finish();
		}
	}

	/**
	 * 重新拍照<br>
	 */
	private void restartTakePic() {
		// Hides the old preview before recapturing; the next result replaces the stored path and
		// URI.
		mainLayout.setVisibility(View.GONE);
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent2, ConstantHelper.SelectPhotoFrom.CAMERA.getValue());
	}

	/**
	 * 使用刚刚拍到的照片<br>
	 */
	@SuppressLint("ShowToast")
	private void usePic() {
		try {
			boolean isLogin = mAppContext.isLogin();
			// When the user is not logged in, a toast is shown and the screen stays open.
			if (isLogin) {
				// With no saved path, nothing happens.
				if (headerImgPath != null && !headerImgPath.isEmpty()) {
					Bundle bundle = new Bundle();
					bundle.putString("com.obreto.netops.app.PICTURE_PATH_KEY", headerImgPath);
					// Passes the photo path under the picture-path key, then closes this screen.
					UIHelper.startNewActivity(this, MainActivity.class, bundle);
					finish();
				}
			} else {
				Toast.makeText(this, "尚未登录，无法使用照片", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			// uploadException returns a message, which is shown as a toast.
			String localizedMessage = BaseException.uploadException(ErrorInfo.KEY_36102, ex);
			UIHelper.ToastMessage(this, localizedMessage);
		}
	}

	/**
	 * 按钮点击事件<br>
	 */
	private class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Clicks are routed by view id to retake or use the photo.
			switch (view.getId()) {

			case R.id.restart_capture_textview:
				restartTakePic();
				break;
			case R.id.use_capture_textview:
				usePic();
				break;
			}
		}
	}

}
