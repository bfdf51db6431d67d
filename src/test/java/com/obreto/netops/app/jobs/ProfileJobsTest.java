/*
 * Drives the personal tab end to end against the replacement server. Each test logs the fixed
 * mobile in through LoginActivity, restarts the app as that user, and checks both the screens and
 * what the server's store holds. The device's camera, mounted storage and empty image caches are
 * set before each test, and a shadow of MediaStore.Images.Media lets the camera path save a file.
 * Activities the app starts are driven by hand: AppHost.next builds them, receiveResult delivers
 * their results, and AppHost.toFront brings MainActivity back through onNewIntent.
 */
package com.obreto.netops.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivoria.server.MivoriaStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.ui.CallSystemCameraActivity;
import com.obreto.netops.app.ui.EditPersonalInfoActivity;
import com.obreto.netops.app.ui.GetSystemPicActivity;
import com.obreto.netops.app.ui.LoginActivity;
import com.obreto.netops.app.ui.UserHeaderImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile tab, the nickname, the avatar and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileJobsTest.MediaStoreImages.class)
public class ProfileJobsTest {

	/**
	 * AppHost.server resets the store before every test, so logging this mobile in registers it
	 * afresh each time.
	 */
	private static final String MOBILE = "13800001111";

	/**
	 * The same store the running server uses; tests read users, coupons and files from it directly
	 * and add coupons to it.
	 */
	private MivoriaStore store;

	@Before
	public void setUp() throws Exception {
		store = AppHost.server().getStore();
		// a device with a camera and a mounted SD card
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh install: the image loader is a singleton that outlives the app of an earlier test
		ImageLoader.getInstance().clearMemoryCache();
		// Clearing both caches keeps the avatar checks from passing on a bitmap loaded by an
		// earlier test.
		ImageLoader.getInstance().clearDiskCache();
	}

	/** Logs in, starts the app as the stored user and opens the personal tab. */
	private Activity personalTab() throws Exception {
		// logIn registers and logs in through the screen, so the restart below comes up as the
		// stored user.
		AppHost.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), MOBILE, "secret1");
		Activity main = AppHost.start();
		main.findViewById(R.id.personal_layout).performClick();
		return main;
	}

	private Map<String, Object> user() {
		// Relies on the mobile registered by the test being the only user in the reset store.
		return store.users.values().iterator().next();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A real JPEG written by the test, as a camera or the gallery leaves one. */
	private static File photo() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		// A black 120 by 80 image, written as real JPEG bytes so that BitmapFactory can decode it.
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Waits until the avatar shows the picture at the url. */
	private static void avatarShows(Activity main, String url) throws Exception {
		ImageView avatar = (ImageView) main.findViewById(R.id.personal_user_imageview);
		// Loading counts as over once the avatar's tag is 0 and the loader has no URI pending for
		// the view.
		AppHost.waitFor(() -> Integer.valueOf(0).equals(avatar.getTag()) && ImageLoader.getInstance().getLoadingUriForView(avatar) == null);
		// A bitmap cached under that url shows the avatar was loaded from the uploaded picture.
		assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	public void profileTabShowsNameDefaultAvatarCouponCountAndCacheSize() throws Exception {
		AppHost.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), MOBILE, "secret1");
		for (long i = 1; i <= 2; i++) {
			// Two coupons are added straight to the store after login, with status 0 and the
			// largest possible expiry value.
			store.coupons.put(i, Map.of("id", i, "userId", user().get("id"), "status", 0, "expired", Long.MAX_VALUE));
		}
		Activity main = AppHost.start();
		// the coupon tab counts the coupons, added after the login, as it loads them
		AppHost.waitFor(() -> AppContext.getAppContext().getMyCouponsCount() == 2);
		main.findViewById(R.id.personal_layout).performClick();
		// The size text is filled in later and must look like 0B or 12.34KB.
		AppHost.waitFor(() -> text(main, R.id.personal_cache_size_textview).matches("\\d+(\\.\\d\\d)?(B|KB|MB|GB)"));
		assertEquals(MOBILE, text(main, R.id.personal_account_textview));
		assertEquals("2", text(main, R.id.coupon_count));
		// The tag holds the default drawable id because no picture has been uploaded.
		assertEquals(R.drawable.mivoria_default_usertitle, main.findViewById(R.id.personal_user_imageview).getTag());
	}

	@Test
	public void nicknameIsChangedOnTheServerAndShownOnTheWayBack() throws Exception {
		Activity main = personalTab();
		main.findViewById(R.id.personal_account_layout).performClick();
		Activity info = AppHost.next();
		// Until it is changed, the nickname shows the mobile.
		assertEquals(MOBILE, text(info, R.id.nickname_textview));
		info.findViewById(R.id.edit_nickname_layout).performClick();
		Activity edit = AppHost.next();
		View confirm = edit.findViewById(R.id.nickname_confirm_button);
		// an emptied name cannot be confirmed
		edit.findViewById(R.id.edit_nickname_imageview).performClick();
		assertFalse(confirm.isEnabled());
		((EditText) edit.findViewById(R.id.edit_nickname_edittext)).setText("小明");
		confirm.performClick();
		// The edit screen finishes only after the server call, so the store is checked once it is
		// finishing.
		AppHost.waitFor(edit::isFinishing);
		assertEquals("小明", user().get("userName"));
		// Robolectric does not deliver results on its own, so edit's result is handed to info for
		// it to update its label.
		shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("小明", text(info, R.id.nickname_textview));
		info.getWindow().getDecorView().findViewById(R.id.common_title_home_layout).performClick();
		// The title's home button restarts MainActivity, and toFront delivers that start through
		// onNewIntent.
		AppHost.toFront(main);
		AppHost.waitFor(() -> text(main, R.id.personal_account_textview).equals("小明"));
	}

	/**
	 * Stands in for the device's media store: Robolectric's ImageDecoder cannot open a file, which
	 * MediaStore.Images.Media.insertImage(resolver, path, ...) needs, so the file is decoded here and
	 * handed on to insertImage(resolver, bitmap, ...) as the platform does.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class MediaStoreImages {
		@Implementation
		protected static String insertImage(ContentResolver cr, String path, String name, String description) {
			// Decodes the file here and returns whatever the bitmap overload returns.
			return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(path), name, description);
		}
	}

	@Test
	public void avatarTakenWithTheCameraIsUploadedAndShown() throws Exception {
		Activity main = personalTab();
		main.findViewById(R.id.personal_user_imageview).performClick();
		View take = main.findViewById(R.id.take_pic_textview);
		assertTrue(take.isShown() && take.isEnabled());
		take.performClick();
		Activity camera = AppHost.next();
		assertTrue(camera instanceof CallSystemCameraActivity);
		// After the camera screen, the next start is its capture request.
		Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(photo().getPath())));
		// Once a photo arrives, the option layout appears, and choosing to use it uploads the
		// photo and closes the screen.
		assertTrue(camera.findViewById(R.id.opt_pic_layout).isShown());
		camera.findViewById(R.id.use_capture_textview).performClick();
		assertTrue(camera.isFinishing());
		AppHost.toFront(main);
		// waitFor returns picPath once the server has stored it.
		String url = (String) AppHost.waitFor(() -> user().get("picPath"));
		// The name after the last slash must be a stored file; for example, a url ending in /a.jpg
		// needs the key a.jpg.
		assertTrue(store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
		avatarShows(main, url);
		assertEquals(url, AppContext.getAppContext().getUserPicPath());
	}

	@Test
	public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
		Activity main = personalTab();
		main.findViewById(R.id.personal_user_imageview).performClick();
		main.findViewById(R.id.select_pic_textview).performClick();
		Activity gallery = AppHost.next();
		assertTrue(gallery instanceof GetSystemPicActivity);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery answer is a file Uri, and the screen finishes itself on receiving it.
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		assertTrue(gallery.isFinishing());
		AppHost.toFront(main);
		avatarShows(main, (String) AppHost.waitFor(() -> user().get("picPath")));
	}

	@Test
	public void customCameraScreenOpensWithTheCamera() throws Exception {
		// Built directly rather than through the tab; it opens in capture mode with the option
		// layout hidden.
		Activity screen = Robolectric.buildActivity(UserHeaderImageActivity.class).setup().get();
		assertTrue(screen.findViewById(R.id.take_pic_layout).isShown());
		assertFalse(screen.findViewById(R.id.opt_pic_layout).isShown());
		screen.findViewById(R.id.cancel_capture_layout).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void logoutForgetsTheUserAndTheProfileTabShowsLoggedOut() throws Exception {
		Activity main = personalTab();
		main.findViewById(R.id.personal_account_layout).performClick();
		Activity info = AppHost.next();
		assertTrue(info instanceof EditPersonalInfoActivity);
		info.findViewById(R.id.logout_button).performClick();
		// The latest dialog is the logout confirmation.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("确定要退出登录吗？"));
		ask.findViewById(R.id.alert_dialog_confirm).performClick();
		assertTrue(info.isFinishing());
		// The user counts as logged out as soon as the logout is confirmed.
		assertFalse(AppContext.getAppContext().isLogin());
		// Logging out opens LoginActivity, which stays open until back is pressed.
		Activity login = AppHost.next();
		assertTrue(login instanceof LoginActivity && !login.isFinishing());
		login.onBackPressed();
		// Leaving the tab and returning makes it show the logged-out state.
		main.findViewById(R.id.main_layout).performClick();
		main.findViewById(R.id.personal_layout).performClick();
		// A logged-out tab shows the login prompt, no coupons and the default avatar.
		assertEquals("点击登录", text(main, R.id.personal_account_textview));
		assertEquals("0", text(main, R.id.coupon_count));
		assertEquals(R.drawable.mivoria_default_usertitle, main.findViewById(R.id.personal_user_imageview).getTag());
	}
}
