/*
 * Runs a full-screen photo capture screen and hands the saved photo's path to the main activity.
 * The camera is opened in onResume and released in onPause, and the SurfaceHolder callback binds
 * the preview and sets its size in between. Pressing the shutter asks for autofocus. The focus
 * callback takes the picture, and the JPEG callback rotates it, writes it to external storage,
 * adds it to the gallery and switches to a review panel. From there the user can retake the photo
 * or use it. The handlers share mCamera, isPreview and cameraPosition, and every click is ignored
 * while mCamera is null.
 */
package com.obreto.netops.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class UserHeaderImageFragment extends SherlockFragment {

	/**
	 * Held only between onResume and onPause. It is null if opening failed, or after a release in
	 * cancel, use, a failed surface setup or pause.
	 */
	private Camera mCamera;
	/**
	 * Tracks whether startPreview is running, so stopPreview is only called on a running preview.
	 */
	private boolean isPreview = false;
	private LinearLayout takePicLayout;
	private LinearLayout optPicLayout;
	/**
	 * Absolute path of the last saved photo, set by the JPEG callback and read by usePic. While it
	 * is null or empty, using the photo does nothing.
	 */
	private String headerImgPath;
	private String headerImgUri;
	private FrameLayout progressLayout;
	private TextView restartTextView;
	private TextView usePhotoTextView;
	private ImageView showPicImageView;
	
	// 闪光灯相关组件
	private LinearLayout flashLightLayout;
	private TextView closeTextView;
	private TextView autoTextView;
	private TextView openTextView;
	
	// 前后摄像头切换组件
	private LinearLayout cameraSwitchLayout;
	/**
	 * Used as the camera id passed to Camera.open and getCameraInfo. It is 0 after switching to
	 * the back camera and 1 after switching to the front one, and it also selects the photo
	 * rotation and the focus rule.
	 */
	private int cameraPosition = 0;
	
	// 取消拍摄组件
	private LinearLayout cancelCaptureLayout;
	
	// 拍摄按钮组件
	private ImageView takePicImageView;
	
	// 闪光灯点击
	private int clickFlashLight = 0;
	
	// SurfaceView相关组件
	private SurfaceView cameraSurfaceView;
	private SurfaceHolder surfaceHolder;
	private CameraSurfaceCallback surfaceCallback;
	
	private AppContext mAppContext;
	
	public UserHeaderImageFragment() {
	}
	
	public static UserHeaderImageFragment newInstance() {
		UserHeaderImageFragment fragment = new UserHeaderImageFragment();
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		
		// Kept for the login check in usePic.
		mAppContext = AppContext.getAppContext();
    }
	
	/**
	 * Starts with the capture panel visible, the review and progress panels hidden and the flash
	 * options invisible. One listener serves every button, and no camera is opened here.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_header_image, container,
				false);
		
		takePicLayout = (LinearLayout) rootView.findViewById(R.id.take_pic_layout);
		takePicLayout.setVisibility(View.VISIBLE);
		optPicLayout = (LinearLayout) rootView.findViewById(R.id.opt_pic_layout);
		optPicLayout.setVisibility(View.GONE);
		progressLayout = (FrameLayout) rootView.findViewById(R.id.camera_progress_layout);
		progressLayout.setVisibility(View.GONE);
		
		OnViewClickListener clickListener = new OnViewClickListener();
		
		// 绑定闪光灯布局
		flashLightLayout = (LinearLayout) rootView.findViewById(R.id.flashlight_layout);
		flashLightLayout.setOnClickListener(clickListener);
		// 绑定闪光灯关闭
		closeTextView = (TextView) rootView.findViewById(R.id.flashlight_close_textview);
		closeTextView.setVisibility(View.INVISIBLE);
		closeTextView.setOnClickListener(clickListener);
		// 绑定闪光灯自动
		autoTextView = (TextView) rootView.findViewById(R.id.flashlight_auto_textview);
		autoTextView.setVisibility(View.INVISIBLE);
		autoTextView.setOnClickListener(clickListener);
		// 绑定闪光灯打开
		openTextView = (TextView) rootView.findViewById(R.id.flashlight_open_textview);
		openTextView.setVisibility(View.INVISIBLE);
		openTextView.setOnClickListener(clickListener);
		
		// 绑定前后摄像头切换
		cameraSwitchLayout = (LinearLayout) rootView.findViewById(R.id.camera_switch_layout);
		cameraSwitchLayout.setOnClickListener(clickListener);
		
		// 开启拍摄并绑定SurfaceView组件
		cameraSurfaceView = (SurfaceView) rootView.findViewById(R.id.camera_surfaceview);
		surfaceCallback = new CameraSurfaceCallback();
		surfaceHolder = cameraSurfaceView.getHolder();
		// Push buffers are required for camera preview surfaces on older platform versions; newer
		// ones ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(surfaceCallback);
		
		// 绑定取消按钮
		cancelCaptureLayout = (LinearLayout) rootView.findViewById(R.id.cancel_capture_layout);
		cancelCaptureLayout.setOnClickListener(clickListener);
		
		// 绑定拍摄按钮
		takePicImageView = (ImageView) rootView.findViewById(R.id.take_pic_imageview);
		takePicImageView.setOnClickListener(clickListener);
		
		// 绑定照片显示
		showPicImageView = (ImageView) rootView.findViewById(R.id.show_pic_imageview);
		
		// 绑定拍摄重启按钮
		restartTextView = (TextView) rootView.findViewById(R.id.restart_capture_textview);
		restartTextView.setOnClickListener(clickListener);
		
		// 绑定拍摄使用按钮
		usePhotoTextView = (TextView) rootView.findViewById(R.id.use_capture_textview);
		usePhotoTextView.setOnClickListener(clickListener);
		
		return rootView;
	}
	
	/**
	 * Picks the size closest in height to h among the sizes within 0.05 of the w/h ratio, and
	 * falls back to the closest height alone when none fits the ratio. Example: w=1280, h=720
	 * gives a ratio of 1.778, so 640x480 (1.333) is skipped, 1920x1080 differs by 360, and
	 * 1280x720 wins with a difference of 0. A null or empty list returns null, and on equal
	 * differences the first size wins because the test is strict.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		if (sizes == null) {
			return null;
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// Second pass: ratio is ignored, so any non-empty list yields a size.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}
	
	/**
	 * Only requests focus; the picture itself is taken in autoFocusCallback once focusing reports
	 * back.
	 */
	private void startTakePic() {
		
		try {
			
			mCamera.autoFocus(autoFocusCallback);
		
		} catch (Exception e) {

			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25308, e));
		}
	}
	
	/**
	 * Brings back the capture panel and restarts the preview, which stops after takePicture.
	 */
	private void restartTakePic() {
		
		try {
			
			takePicLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			optPicLayout.setVisibility(View.GONE);
			mCamera.startPreview();
			isPreview = true;
			
		} catch (Exception e) {
			
			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25307, e));
		}
	}
	
	/**
	 * Works only when the user is logged in and a photo has been saved. The camera is released
	 * before MainActivity is started with the path, and the host activity is then finished. When
	 * logged in without a saved path, nothing happens.
	 */
	private void usePic() {
		
		try {
			
			if (mAppContext.isLogin()) {
				
				if (headerImgPath != null && !headerImgPath.isEmpty()) {
					
					if (isPreview) {
						
						mCamera.stopPreview();
						isPreview = false;
					}
					surfaceCallback = null;
					mCamera.release();
					mCamera = null;
					
					Bundle bundle = new Bundle();
					bundle.putString("com.obreto.netops.app.PICTURE_PATH_KEY", headerImgPath);
					UIHelper.startNewActivity(getActivity(), MainActivity.class, bundle);
					
					getActivity().finish();
				}
			}
			else {
				
				Toast.makeText(getActivity(), "尚未登录，无法使用照片", Toast.LENGTH_SHORT).show();
			}
			
			
		} catch (Exception e) {
			
			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25309, e));
		}
	}
	
	private void switchCamera() {
		
		try {
			
			// With one camera or none, switching does nothing.
			int numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras > 1) {
				
				Camera.CameraInfo info = new Camera.CameraInfo();
				// The facing of the camera at cameraPosition decides which camera to open next.
				Camera.getCameraInfo(cameraPosition, info);
				
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					
					// The old camera must be released before the other one is opened, because an
					// open camera stays locked to its holder.
					if (isPreview) {
						
						mCamera.stopPreview();
						isPreview = false;
					}
					mCamera.release();
					mCamera = null;
					
					mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
					mCamera.setDisplayOrientation(90);
					// A failure to attach the holder is only reported; the preview is still
					// started.
					try {
						mCamera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						BaseException.uploadException(ErrorInfo.KEY_25317, e);
					}
					mCamera.startPreview();
					isPreview = true;
					
					// cameraPosition changes only after the new camera has started its preview, so
					// an exception from open or start leaves it unchanged.
					cameraPosition = 1;
				}
				else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
					
					if (isPreview) {
						
						mCamera.stopPreview();
						isPreview = false;
					}
					mCamera.release();
					mCamera = null;
					
					mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
					mCamera.setDisplayOrientation(90);
					try {
						mCamera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						BaseException.uploadException(ErrorInfo.KEY_25316, e);
					}
					mCamera.startPreview();
					isPreview = true;
					
					cameraPosition = 0;
				}
			}
			
		} catch (Exception e) {
			
			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25310, e));
		}
	}
	
	/**
	 * Releases the camera before finishing the activity, so onPause later finds mCamera null and
	 * skips its own release.
	 */
	private void cancelTakePic() {
		
		try {
			
			if (isPreview) {
				
				mCamera.stopPreview();
				isPreview = false;
			}
			surfaceCallback = null;
			mCamera.release();
			mCamera = null;
			
			UIHelper.finishActivity(getActivity());
			
		} catch (Exception e) {
			
			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25311, e));
		}
	}
	
	/**
	 * Only shows or hides the three flash options; no camera setting changes here.
	 */
	private void switchFlashLightMode() {
		
		try {
			
			if (clickFlashLight == 0) {
				
				closeTextView.setVisibility(View.VISIBLE);
				autoTextView.setVisibility(View.VISIBLE);
				openTextView.setVisibility(View.VISIBLE);
				
				clickFlashLight = 1;
			}
			else if (clickFlashLight == 1) {
				
				closeTextView.setVisibility(View.INVISIBLE);
				autoTextView.setVisibility(View.INVISIBLE);
				openTextView.setVisibility(View.INVISIBLE);
				
				clickFlashLight = 0;
			}
			
		} catch (Exception e) {
			
			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25312, e));
		}
	}
	
	/*
	 * 关闭闪光灯
	 */
	private void closeFlashLight() {
		
		// The highlight colour marks the chosen option. The preview is stopped around
		// setParameters and restarted afterwards, which leaves isPreview true on success.
		try {
			
			closeTextView.setTextColor(getActivity().getResources().getColor(R.color.textcolor28));
			autoTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
			openTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			if (isPreview) {
				
				mCamera.stopPreview();
				isPreview = false;
			}
			Camera.Parameters paramsOff = mCamera.getParameters();
			paramsOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(paramsOff);
			mCamera.startPreview();
			isPreview = true;
			
		} catch (Exception e) {
			
			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25313, e));
		}
	}
	
	/*
	 * 闪光灯自动
	 */
	private void autoSetFlashLight() {
		
		// Same steps as closeFlashLight, with FLASH_MODE_AUTO and the auto option highlighted.
		try {
			
			closeTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
			autoTextView.setTextColor(getActivity().getResources().getColor(R.color.textcolor28));
			openTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			if (isPreview) {
				
				mCamera.stopPreview();
				isPreview = false;
			}
			Camera.Parameters paramsAuto = mCamera.getParameters();
			paramsAuto.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			mCamera.setParameters(paramsAuto);
			mCamera.startPreview();
			isPreview = true;
			
		} catch (Exception e) {
			
			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25314, e));
		}
	}
	
	/*
	 * 打开闪光灯
	 */
	private void openFlashLight() {
		
		// Same steps as closeFlashLight, with FLASH_MODE_ON and the open option highlighted.
		try {
			
			closeTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
			autoTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
			openTextView.setTextColor(getActivity().getResources().getColor(R.color.textcolor28));
			
			if (isPreview) {
				
				mCamera.stopPreview();
				isPreview = false;
			}
			Camera.Parameters paramsOn = mCamera.getParameters();
			paramsOn.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			mCamera.setParameters(paramsOn);
			mCamera.startPreview();
			isPreview = true;
			
		} catch (Exception e) {
			
			UIHelper.ToastMessage(getActivity(), 
					BaseException.uploadException(ErrorInfo.KEY_25315, e));
		}
	}
	
	// 快门按下的回调
	private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {

			// The progress overlay appears at the shutter. It is hidden again when the review
			// panel opens or the capture panel is restored.
			progressLayout.setVisibility(View.VISIBLE);
		}
	};
	
	// 对焦结束回调
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			
			// With the back camera (0), a picture is taken only when focus succeeded, so a failed
			// focus leaves the screen waiting for another press. With the front camera (1), the
			// success flag is ignored. No raw callback is passed, only JPEG data.
			if (mCamera != null) {
				
				if (cameraPosition == 0) {
					
					if (success) {
						
						mCamera.takePicture(mShutterCallback, null, mJpegCallback);
					}
				}
				else if (cameraPosition == 1) {
					
					mCamera.takePicture(mShutterCallback, null, mJpegCallback);
				}
			}
		}
	};

	// 照片数据就绪的回调
	private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {

			try {
				
				// Decodes the JPEG bytes into a bitmap, rotates it for the current camera, saves
				// it, registers it with the gallery, then picks the panel to show.
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				// 根据当前摄像头位置旋转照片：后置旋转90度，前置旋转270度
				Matrix matrix = new Matrix();
				if (cameraPosition == 0) {
					
					// Rotation is about the centre. createBitmap sizes the result to the rotated
					// bounds, so for example a 1920x1080 frame becomes 1080x1920.
					matrix.setRotate(90, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
				}
				else if (cameraPosition == 1) {
					
					matrix.setRotate(270, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
				}
				
				Bitmap mBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				
				// save picture to external storage
				File headerImgDirectory = new File(Environment.getExternalStorageDirectory(), "SuperCanteen_User_Image");
				if (!headerImgDirectory.exists()) {
					
					// mkdir creates only this last directory level under the external storage
					// root.
					headerImgDirectory.mkdir();
				}

				// A random UUID name makes every capture a new file, so earlier photos are never
				// overwritten.
				String saveImgFileName = UUID.randomUUID().toString() + ".jpg";
				File saveImgFile = new File(headerImgDirectory, saveImgFileName);
				headerImgPath = saveImgFile.getAbsolutePath();
				boolean isSuccess = true;
				FileOutputStream outStream = null;
				// write the bitmap to file
				try {

					outStream = new FileOutputStream(saveImgFile);
					// 将Bitmap压缩成JPEG编码，质量为100%存储
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					
				} catch (FileNotFoundException e) {
					isSuccess = false;
					BaseException.uploadException(ErrorInfo.KEY_25303, e);

				} finally {

					if (outStream != null) {

						try {

							outStream.close();
						} catch (IOException e) {
							
							isSuccess = false;
							BaseException.uploadException(ErrorInfo.KEY_25304, e);
						}
					}

					// The rotated bitmap is no longer needed once written, on both the success and
					// the failure path.
					mBitmap.recycle();
				}
				
				// Update image gallery
				try {
					
					// Adds an entry for the saved file to the gallery, titled with the file name.
					// Failure counts as a save failure.
					MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), 
							saveImgFile.getAbsolutePath(), saveImgFileName, null);
				} catch (FileNotFoundException e) {
					
					isSuccess = false;
					BaseException.uploadException(ErrorInfo.KEY_25305, e);
				}
				headerImgUri = "file://" + saveImgFile.getAbsolutePath();
				// The scan request is sent whether or not the save succeeded.
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(headerImgUri)));
				
				// The view switches to the review panel only when the file, its close and the
				// gallery insert all succeeded; otherwise the capture panel and preview return.
				if (isSuccess) {

					// isPreview is still true from before the capture, so this stops the preview
					// and clears the flag while the review panel is shown.
					if (isPreview) {

						mCamera.stopPreview();
						isPreview = false;
					}

					takePicLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					optPicLayout.setVisibility(View.VISIBLE);
					
					ImageLoader.getInstance().displayImage(headerImgUri, showPicImageView);
				}
				else {

					// On failure the preview restarts so the user can shoot again.
					restartTakePic();
					Toast.makeText(getActivity(), "照片保存失败", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {

				UIHelper.ToastMessage(getActivity(), 
						BaseException.uploadException(ErrorInfo.KEY_25306, e));
			}
		}
	};
	
	// SurfaceView回调
	private class CameraSurfaceCallback implements SurfaceHolder.Callback {
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
			// Runs after the surface is sized. It chooses the preview size for the surface's width
			// and height, uses the first FPS range the camera lists, and sets JPEG output and
			// quality. Any exception releases the camera and sets it to null, so every button is
			// ignored until the next onResume.
			if (mCamera != null) {

				try {
					
					Camera.Parameters parameters = mCamera.getParameters();
					Camera.Size size = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height);		
					parameters.setPreviewSize(size.width, size.height);
					List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
					if (fpsRanges != null && !fpsRanges.isEmpty()) {
						int[] fpsRange = fpsRanges.get(0);
						parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
								fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
					}
					parameters.setPictureFormat(ImageFormat.JPEG);// 设置图片格式
					parameters.set("jpeg-quality", 85);// 设置照片质量
					// The picture size is the supported picture size closest to the chosen preview size.
					Camera.Size pictureSize = getOptimalPreviewSize(parameters.getSupportedPictureSizes(), size.width, size.height);
					parameters.setPictureSize(pictureSize.width, pictureSize.height);// 设置照片的大小
					
					mCamera.setParameters(parameters);
					mCamera.startPreview();
					isPreview = true;
				
				} catch (final Exception e) { 
					
					surfaceCallback = null;
					mCamera.release();
					mCamera = null;
					isPreview = false;
					BaseException.uploadException(ErrorInfo.KEY_25302, e);
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				
				if (mCamera != null) {
					
					mCamera.setDisplayOrientation(90);
					mCamera.setPreviewDisplay(holder);
				}
				
			} catch (IOException e) {

				BaseException.uploadException(ErrorInfo.KEY_25301, e);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			if (mCamera != null) {
				
				mCamera.stopPreview();
				isPreview = false;
			}
		}
		
	}
	
	// 视图组件事件监听
	private class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			
			// Every action, cancel included, is skipped while no camera is held.
			if (mCamera != null) {
			
				switch (view.getId()) {
				
					case R.id.restart_capture_textview: {
								
						restartTakePic();
						break;
					}
					
					case R.id.use_capture_textview: {
						
						usePic();
						break;
					}
					
					case R.id.flashlight_layout: {
						
						switchFlashLightMode();
						break;
					}
					
					case R.id.flashlight_close_textview: {
						
						closeFlashLight();
						break;
					}
					
					case R.id.flashlight_auto_textview: {
						
						autoSetFlashLight();
						break;
					}
					
					case R.id.flashlight_open_textview: {
						
						openFlashLight();
						break;
					}
					
					case R.id.camera_switch_layout: {
						
						switchCamera();
						break;
					}
					
					case R.id.cancel_capture_layout: {
						
						cancelTakePic();
						break;
					}
					
					case R.id.take_pic_imageview: {
						
						startTakePic();
						break;
					}
				}
			}
		}
	}
	
	public void onResume() {
		
		super.onResume();
		
		// The camera at cameraPosition is opened on every resume and released in onPause, so both
		// calls must stay paired, and cameraPosition keeps matching the open camera.
		try {
			mCamera = Camera.open(cameraPosition);
		} catch (RuntimeException e) {
			// With mCamera null, the surface callbacks and button clicks do nothing until a later
			// resume opens a camera.
			mCamera = null;
			Toast.makeText(getActivity(), "无法打开摄像头", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Releasing on pause frees the camera for other apps; the next onResume opens it again at
	 * cameraPosition.
	 */
	public void onPause() {
		
		super.onPause();
		
		if (mCamera != null) {
			
			if (isPreview) {
				
				mCamera.stopPreview();
				isPreview = false;
			}
			surfaceCallback = null;
			mCamera.release();
			mCamera = null;
		}
	}

}
