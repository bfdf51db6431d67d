/*
 * Builds the personal-center screen. onCreateView inflates the layout and wires one shared click
 * listener that dispatches each row by view id, and each resume refreshes the user name, avatar,
 * coupon count and cache size. Background work reports back through the inner handler: cache
 * sizing runs on a single-thread executor and cache clearing on a plain thread. The handler also
 * acts on avatar-path and reload messages and is exposed through getPersonalCenterHandler. The
 * avatar state is shared with the application object as the current picture path and mirrored in
 * the image view's tag, so getUserPic can skip redundant reloads. onCreate must run before
 * onCreateView and reload, since it creates the handler, callback, executor and image options they
 * use.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AlertDialogHelper;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.common.UserHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.LoadFinishCallBack;
import com.obreto.netops.app.interfaces.ReloadDataCallBack;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.CircleBitmapDisplayer;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.thread.ClearCacheThread;
import com.obreto.netops.app.thread.GetTotalCacheSizeThread;
import com.obreto.netops.app.ui.CallSystemCameraActivity;
import com.obreto.netops.app.ui.EditPersonalInfoActivity;
import com.obreto.netops.app.ui.GetSystemPicActivity;
import com.obreto.netops.app.ui.LoginActivity;
import com.obreto.netops.app.ui.MainContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 个人中心模块实现类
 *
 */
public class PersonalCenterFragment extends SherlockFragment {
    /**
     * 页面统计名称
     */
    private final String mpageName = "PersonalCenterFragment";
    /**
     * 显示用户名称
     */
    private TextView txtUserName;
    /**
     * 显示用户头像
     */
    private ImageView imgUserPic;
    /**
     * 我的优惠券的说明
     */
    private RelativeLayout myCoupons;
    /**
     * 收货地址
     */
    private RelativeLayout receiveAddr;
    /**
     * 清除缓存
     */
    private RelativeLayout clearCache;
    /**
     * 系统软件更新
     */
    private RelativeLayout checkUpdate;
    /**
     * 个人建议的说明
     */
    private RelativeLayout feedback;
    /**
     * 关于我们的说明
     */
    private RelativeLayout myAbout;
    /**
     * 我的账户
     */
    private LinearLayout myAccount;
    /**
     * 修改头像弹出框shadow界面
     */
    private LinearLayout picDialogCover;
    /**
     * 修改头像弹出框对应界面
     */
    private LinearLayout picBottomLayout;
    /**
     * 拍照
     */
    private TextView takePicTextView;
    /**
     * 从相册选择
     */
    private TextView selectPicTextView;
    /**
     * 取消
     */
    private TextView cancelPicTextView;
    /**
     * 显示缓存大小
     */
    private TextView cacheSizeTextView;
    /**
     * 显示我的优惠券个数
     */
    private TextView couponCount;
    /**
     * 应用程序全局变量
     */
    private AppContext mAppContext;
    /**
     * 用户信息
     */
    private User userInfo;

    /**
     * 用于异步更新UI界面
     */
    private PersonalCenterHandler personalCenterHandler;
    /**
     * 异步加载用户数据
     */
    private ReloadDataCallBack loadUserDataCallBack;
    /**
     * 构建用于执行所有接收到的任务的线程池
     */
    private ExecutorService threadPool;
    /**
     * 用户头像加载对应参数对象
     */
    private DisplayImageOptions headerImageLoaderOptions;
    /**
     * 我的优惠券加载完成回调函数
     */
    private LoadFinishCallBack loadFinishCallBack;
    /**
     * 是否允许清除缓存
     */
    private boolean isAllowedClearCache;
    /**
     * 默认图片loading过程中图片
     */
    private Drawable loadingDrawable;
    /**
     * 默认图片不存在时的图片
     */
    private Drawable emptyUriDrawable;
    /**
     * ImageLoader加载Header图像_我的导航_个人中心失败时的图片
     */
    private Drawable onFailDrawable;

    /**
     * Creates a fragment with no arguments; all of its state is set up later in onCreate.
     */
    public static PersonalCenterFragment newInstance() {
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cache clearing stays disabled until the handler receives a cache-size or clear-result
        // message, so a tap on the clear row before the first size report does nothing.
        isAllowedClearCache = false;
        mAppContext = AppContext.getAppContext();
        // The three placeholders are cropped to circles once here and reused by the avatar options
        // built below for the loading, empty-URI and failure cases.
        loadingDrawable = AppUtilsHelper.toCircle(getActivity(), R.drawable.loading_img);
        emptyUriDrawable = AppUtilsHelper.toCircle(getActivity(), R.drawable.default_img);
        onFailDrawable = AppUtilsHelper.toCircle(getActivity(), R.drawable.failed_img);
        // The handler gets a weak reference to this fragment and checks it before handling each
        // message.
        personalCenterHandler = new PersonalCenterHandler(new WeakReference<PersonalCenterFragment>(this));
        loadUserDataCallBack = new LoadUserInfo();
        // A single worker thread runs the cache-size jobs one at a time, so repeated resumes queue
        // their size calculations instead of running them in parallel.
        threadPool = Executors.newSingleThreadExecutor();

        // Avatar options: downsample by an integer factor, decode as RGB_565 (2 bytes per pixel
        // instead of 4 for ARGB_8888), cache in memory and on disk, clear the view before each
        // load, and draw through the circle displayer.
        headerImageLoaderOptions = new DisplayImageOptions.Builder().
                showImageOnLoading(loadingDrawable).
                showImageForEmptyUri(emptyUriDrawable).
                showImageOnFail(onFailDrawable).
                imageScaleType(ImageScaleType.IN_SAMPLE_INT).
                bitmapConfig(Bitmap.Config.RGB_565).
                cacheInMemory(true).
                cacheOnDisk(true).
                resetViewBeforeLoading(true).
                displayer(new CircleBitmapDisplayer()).
                build();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or binding views is reported and swallowed, so this method
        // can return null or a partly bound view.
        View view = null;
        try {
            // Inflated without a parent, so the root's layout parameters are not resolved against
            // the container.
            view = inflater.inflate(R.layout.fragment_personal, null);
            OnViewClickListener onViewClickListener = new OnViewClickListener();

            txtUserName = (TextView) view.findViewById(R.id.personal_account_textview);
            imgUserPic = (ImageView) view.findViewById(R.id.personal_user_imageview);
            // The tag starts as the default avatar resource id; getUserPic compares it with that
            // id and with 0 to tell whether the default image or a loaded picture is showing.
            imgUserPic.setTag(R.drawable.mivoria_default_usertitle);
            imgUserPic.setOnClickListener(onViewClickListener);
            myCoupons = (RelativeLayout) view.findViewById(R.id.personal_coupon_layout);
            myCoupons.setOnClickListener(onViewClickListener);
            receiveAddr = (RelativeLayout) view.findViewById(R.id.personal_addr_layout);
            receiveAddr.setOnClickListener(onViewClickListener);
            clearCache = (RelativeLayout) view.findViewById(R.id.personal_clear_layout);
            clearCache.setOnClickListener(onViewClickListener);
            checkUpdate = (RelativeLayout) view.findViewById(R.id.personal_update_layout);
            checkUpdate.setOnClickListener(onViewClickListener);
            feedback = (RelativeLayout) view.findViewById(R.id.personal_suggest_layout);
            feedback.setOnClickListener(onViewClickListener);
            myAbout = (RelativeLayout) view.findViewById(R.id.personal_about_layout);
            myAbout.setOnClickListener(onViewClickListener);
            myAccount = (LinearLayout) view.findViewById(R.id.personal_account_layout);
            myAccount.setOnClickListener(onViewClickListener);
            picDialogCover = (LinearLayout) view.findViewById(R.id.personal_cover_layout);
            // The cover and the bottom sheet start hidden. The avatar click shows both, and any of
            // the three sheet buttons or a touch on the cover hides them again.
            picDialogCover.setVisibility(View.GONE);
            picDialogCover.setOnTouchListener(new OnPicCoverDialogTouchListener());
            picBottomLayout = (LinearLayout) view.findViewById(R.id.pic_bottom_layout);
            picBottomLayout.setVisibility(View.GONE);
            takePicTextView = (TextView) view.findViewById(R.id.take_pic_textview);
            takePicTextView.setOnClickListener(onViewClickListener);
            PackageManager pm = getActivity().getPackageManager();
            // 设备无摄像头时禁用拍照
            boolean hasCamera = (pm.hasSystemFeature("android.hardware.camera")
                    || pm.hasSystemFeature("android.hardware.camera.front")
                    || !AppContext.API_9() || Camera.getNumberOfCameras() > 0);
            // Taking a photo is disabled only when every check fails: no back or front camera
            // feature, AppContext.API_9() true and Camera.getNumberOfCameras() returning 0.
            // Because of short-circuiting, getNumberOfCameras is only called when all earlier
            // checks are false.
            if (!hasCamera) {
                takePicTextView.setEnabled(false);
            }
            selectPicTextView = (TextView) view.findViewById(R.id.select_pic_textview);
            selectPicTextView.setOnClickListener(onViewClickListener);
            cancelPicTextView = (TextView) view.findViewById(R.id.cancel_pic_textview);
            cancelPicTextView.setOnClickListener(onViewClickListener);
            cacheSizeTextView = (TextView) view.findViewById(R.id.personal_cache_size_textview);

            couponCount = (TextView) view.findViewById(R.id.coupon_count);

            // Runs after UIHelper.UpdateMyCouponsCount finishes (see reload) and rereads the count
            // from the application object; for example -1 shows the failure text and 3 shows "3".
            loadFinishCallBack = new LoadFinishCallBack() {
                @Override
                public void doPost() {
                    int coupons = mAppContext.getMyCouponsCount();
                    if (coupons < 0) {
                        couponCount.setText("获取失败");
                    } else {
                        couponCount.setText(String.valueOf(coupons));
                    }
                }
            };
        } catch (Exception e) {
            //日志
            BaseException.uploadException(ErrorInfo.KEY_27001, e);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause, so each visit is timed from resume to
        // pause.
        MobclickAgent.onPageStart(mpageName);
        // Refreshing on every resume makes changes made while another screen was in front visible
        // on return.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mpageName);
    }

    /**
     * Refreshes all four values shown on the screen. It is called on every resume and by the
     * handler's reload message, and it needs onCreate and onCreateView to have run because it uses
     * the callbacks, views and executor they create.
     */
    public void reload() {
        // 加载用户名称
        loadUserDataCallBack.reLoad();
        // 加载用户头像
        getUserPic();

        // 加载我的优惠券个数
        if (mAppContext.isLogin()) {
            // A negative cached count triggers a fetch whose completion callback fills in the
            // text; a count of 0 or more is shown directly without a fetch. Logged-out users
            // always see 0.
            int coupons = mAppContext.getMyCouponsCount();
            if (coupons < 0) {
                UIHelper.UpdateMyCouponsCount(getActivity(), loadFinishCallBack);
            } else {
                couponCount.setText(String.valueOf(coupons));
            }
        } else {
            couponCount.setText(String.valueOf(0));
        }

        // 加载缓存大小
        threadPool.execute(new GetTotalCacheSizeThread(personalCenterHandler));
    }

    /**
     * 点击用户图像执行动作
     */
    private void onUserPicClickListener() {
        // The cover is shown together with the sheet so it can catch touches outside the sheet and
        // dismiss it.
        picDialogCover.setVisibility(View.VISIBLE);
        picBottomLayout.setVisibility(View.VISIBLE);
        picBottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));
    }

    /**
     * 我的优惠券
     */
    private void onMyCouponsClickListener() {
        // Both this and the address row open MainContainer with a list-type string that selects
        // which list it shows. Logged-out users go to the login screen instead; this branch,
        // unlike the others here, sets no login type first.
        if (mAppContext.isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString("DATA_KEY_STRING_MAIN_CONTAINER",
                    ConstantHelper.ListFragmentType.coupon_list.toString());
            UIHelper.startNewActivity(getActivity(), MainContainer.class, bundle);
        } else {
            UIHelper.startNewActivity(getActivity(), LoginActivity.class);
        }
    }

    /**
     * 收货地址
     */
    private void onRecvAddrClickListener() {
        if (mAppContext.isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString("DATA_KEY_STRING_MAIN_CONTAINER",
                    ConstantHelper.ListFragmentType.address_list.toString());
            UIHelper.startNewActivity(getActivity(), MainContainer.class, bundle);
        } else {
            // Records the login type on the application object before opening login, as the
            // account and picture actions also do.
            mAppContext.setLoginType(ConstantHelper.LoginType.PERSONER_LOGIN.getValue());
            UIHelper.startNewActivity(getActivity(), LoginActivity.class);
        }
    }

    /**
     * 清除缓存大小
     */
    private void onClearCacheClickListener() {
        // Ignored until a size or clear result has arrived. The hint text shows while the
        // background clear runs, and its result message then replaces it.
        if (isAllowedClearCache) {
            cacheSizeTextView.setText(R.string.personal_cache_size_hint);
            new Thread(new ClearCacheThread(personalCenterHandler)).start();
        }
    }

    /**
     * 软件更新
     */
    private void onUpdateClickListener() {
        try {
            //umeng事件统计
            UmengHelper.getInstance(getActivity()).onEventUpload(UmengHelper.EventTypeId.aotuUpdateAppClick);
            // Resets the update agent's global settings, then allows checks on any network and
            // turns off the automatic popup, so the listener below decides what to show for each
            // status.
            UmengUpdateAgent.setDefault();
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    AppContext.showLog("UmengUpdateAgent is update type:" + updateStatus);
                    switch (updateStatus) {
                        case 0: // has update
                            UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                            break;
                        case 1: // has no update
                            UIHelper.ToastMessage(getActivity(), R.string.app_update_no);
                            break;
                        case 2: // none wifi
                            UIHelper.ToastMessage(getActivity(), R.string.app_update_onwifi);
                            break;
                        case 3: // time out
                            UIHelper.ToastMessage(getActivity(), R.string.app_update_timeout);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Starts the check; its result arrives in the listener registered above.
            UmengUpdateAgent.forceUpdate(getActivity());
        } catch (Exception e) {
            //日志
            BaseException.uploadException(ErrorInfo.KEY_27005, e);
        }
    }

    /**
     * 意见反馈
     */
    private void onFeedbackClickListener() {
        try {
            //umeng事件统计
            UmengHelper.getInstance(getActivity()).onEventUpload(UmengHelper.EventTypeId.userFeedbackIn);

            // Push for feedback replies is initialised before the feedback screen opens; a failure
            // in either step is reported instead of reaching the click handler.
            FeedbackPush.getInstance(getActivity()).init(true);
            FeedbackAgent agent = new FeedbackAgent(getActivity());
            agent.startFeedbackActivity();
        } catch (Exception e) {
            //日志
            BaseException.uploadException(ErrorInfo.KEY_27006, e);
        }
    }

    /**
     * 关于我们
     */
    private void onAboutClickListener() {
        try {
            //umeng事件统计
            UmengHelper.getInstance(getActivity()).onEventUpload(UmengHelper.EventTypeId.aboutUsClick);
            AlertDialogHelper.showAlertAbout(getActivity());
        } catch (Exception e) {
            //日志
            BaseException.uploadException(ErrorInfo.KEY_27007, e);
        }
    }

    /**
     * 我的账户
     */
    private void onAccountClickListener() {
        try {
            //umeng事件统计
            UmengHelper.getInstance(getActivity()).onEventUpload(UmengHelper.EventTypeId.personCenterIn);
            if (!mAppContext.isLogin()) {// 未登录
                mAppContext.setLoginType(ConstantHelper.LoginType.PERSONER_LOGIN.getValue());
                UIHelper.startNewActivity(getActivity(), LoginActivity.class);
            } else {// 已登录
                UIHelper.startNewActivity(getActivity(), EditPersonalInfoActivity.class);
            }
        } catch (Exception e) {
            //日志
            BaseException.uploadException(ErrorInfo.KEY_27009, e);
        }
    }

    /**
     * 照相上传图片
     */
    private void onTakePicClickListener() {
        // Hides the sheet before opening the camera screen, which receives the camera source value
        // under the picture-path key. Logged-out users are sent to login, and the sheet then stays
        // open.
        if (mAppContext.isLogin()) {
            picBottomLayout.setVisibility(View.GONE);
            picBottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
            picDialogCover.setVisibility(View.GONE);

            Bundle bundle = new Bundle();
            bundle.putInt("com.obreto.netops.app.PICTURE_PATH_KEY",
                    ConstantHelper.SelectPhotoFrom.CAMERA.getValue());
            UIHelper.startNewActivity(getActivity(), CallSystemCameraActivity.class, bundle);
        } else {
            mAppContext.setLoginType(ConstantHelper.LoginType.PERSONER_LOGIN.getValue());
            UIHelper.startNewActivity(getActivity(), LoginActivity.class);
        }
    }

    /**
     * 从相册选择原始图片
     */
    private void onSelectPicClickListener() {
        // Same flow as the camera option, but with the album source value and the system picture
        // screen.
        if (mAppContext.isLogin()) {
            picBottomLayout.setVisibility(View.GONE);
            picBottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
            picDialogCover.setVisibility(View.GONE);

            Bundle bundle = new Bundle();
            bundle.putInt("com.obreto.netops.app.PICTURE_PATH_KEY",
                    ConstantHelper.SelectPhotoFrom.PICTURE.getValue());
            UIHelper.startNewActivity(getActivity(), GetSystemPicActivity.class, bundle);

        } else {
            mAppContext.setLoginType(ConstantHelper.LoginType.PERSONER_LOGIN.getValue());
            UIHelper.startNewActivity(getActivity(), LoginActivity.class);
        }
    }

    /**
     * 取消选择图片
     */
    private void onCancelPicClickListener() {
        // Only hides the sheet and cover; no picture action is started.
        picBottomLayout.setVisibility(View.GONE);
        picBottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
        picDialogCover.setVisibility(View.GONE);
    }

    /**
     * 加载用户信息的Callback
     */
    private class LoadUserInfo implements ReloadDataCallBack {
        @Override
        public void reLoad() {
            // Shows the user's name, falling back to the mobile number when the name is null or
            // empty, and to a fixed default label when both are. Logged-out users see the hint
            // string.
            if (mAppContext.isLogin()) {
                try {
                    // The fetched user is also kept in the userInfo field; if it is null, the
                    // label keeps its previous text.
                    userInfo = mAppContext.getUser_2();
                    if (null != userInfo) {
                        String userName = userInfo.getUserName();
                        if (userName == null || userName.isEmpty()) {
                            userName = userInfo.getMobile();
                        }
                        txtUserName.setText(userName == null || userName.isEmpty() ? "超级食堂" : userName);
                    }
                } catch (Exception e) {
                    //日志
                    BaseException.uploadException(ErrorInfo.KEY_27002, e);
                }
            } else {
                txtUserName.setText(R.string.personal_user_hint);
            }
        }
    }

    /**
     * 第一屏的OnClick事件处理类
     */
    private class OnViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View clickedView) {

            // Every clickable row and sheet button shares this one listener; the view id chooses
            // the action, and ids not listed are ignored.
            switch (clickedView.getId()) {
                case R.id.personal_user_imageview:
                    onUserPicClickListener();
                    break;
                case R.id.personal_account_layout:
                    onAccountClickListener();
                    break;
                case R.id.personal_coupon_layout:
                    onMyCouponsClickListener();
                    break;
                case R.id.personal_addr_layout:
                    onRecvAddrClickListener();
                    break;
                case R.id.personal_clear_layout:
                    onClearCacheClickListener();
                    break;
                case R.id.personal_update_layout:
                    onUpdateClickListener();
                    break;
                case R.id.personal_suggest_layout:
                    onFeedbackClickListener();
                    break;
                case R.id.personal_about_layout:
                    onAboutClickListener();
                    break;
                case R.id.take_pic_textview:
                    onTakePicClickListener();
                    break;
                case R.id.select_pic_textview:
                    onSelectPicClickListener();
                    break;
                case R.id.cancel_pic_textview:
                    onCancelPicClickListener();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 图片选择对话框显示时,底部遮掩的点击消除事件
     */
    private class OnPicCoverDialogTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the initial press dismisses the sheet. Returning true for every event consumes
            // the whole gesture, so views under the cover receive none of it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    picBottomLayout.setVisibility(View.GONE);
                    picBottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
                    picDialogCover.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            return true;
        }
    }
    /**
     * 获取用户图片
     */
    private void getUserPic() {

        try {
            if (!mAppContext.isLogin()) {// 未登录
                // Sets the default avatar unless the recorded path is already the default marker
                // and the tag already holds the default resource id, so repeated resumes do not
                // reset the view.
                if (null == mAppContext.getCurrentPicPath() || mAppContext.getCurrentPicPath().isEmpty()
                        || !mAppContext.getCurrentPicPath().equals("default_image_path")
                        || Integer.valueOf(imgUserPic.getTag().toString()).intValue()
                        != R.drawable.mivoria_default_usertitle) {
                    mAppContext.setCurrentPicPath("default_image_path");

                    // Clears the drawable so the background resource is what shows, and the tag
                    // records that the default is displayed.
                    imgUserPic.setImageDrawable(null);
                    imgUserPic.setBackgroundResource(R.drawable.mivoria_default_usertitle);
                    imgUserPic.setTag(R.drawable.mivoria_default_usertitle);
                }
            } else {// 已登录
                // 1.先根据pic-user值找不是否有不为空的值,然后再查询该值LoginPicture
                // 如果LoginPicture为不为空，则显示，如果LoginPicture为空，则使用默认值
                // 如果pic-user值为空，检查用户对象pic是否有值
                // 如果有值，则说明pic-user是第一次登录
                // 显示用户对应值LoginPicture
                // 如何没有值，则说明连用户对应的pic属性都没有值，显示用户对应值LoginPicture默认值default
                String userPicPath = mAppContext.getUserPicPath();
                if (null == userPicPath || userPicPath.isEmpty()) {// 如过用户图片path为空
                    User userInfo = mAppContext.getUser_2();
                    if (null != userInfo) {
                        userPicPath = userInfo.getPicPath();
                    }
                }

                if (null != userPicPath && !StringHelper.isEmpty(userPicPath)) {// 如果用户图片path至少不为空
                    // The image is reloaded only when the path differs from the one last
                    // displayed or this view has not shown a loaded image yet, so resuming with
                    // the same path on the same view does not refetch it.
                    if (null == mAppContext.getCurrentPicPath() || mAppContext.getCurrentPicPath().isEmpty()
                            || !mAppContext.getCurrentPicPath().equals(userPicPath)
                            || Integer.valueOf(imgUserPic.getTag().toString()).intValue() != 0) {// 替换pictureview中的图片

                        // 先将原来的图片在两个缓存中全删除
                        mAppContext.setCurrentPicPath(userPicPath);
                        // Records the new path as current, then removes any cached copies for that
                        // URI from memory and disk. This makes displayImage fetch the picture
                        // again instead of serving an earlier cached bitmap for the same path.
                        if (null != MemoryCacheUtils.findCachedBitmapsForImageUri(userPicPath,
                                mAppContext.getImageLoaderMemoryCache())) {
                            MemoryCacheUtils.removeFromCache(userPicPath,
                                    mAppContext.getImageLoaderMemoryCache());
                        }
                        if (null != DiskCacheUtils.findInCache(userPicPath,
                                mAppContext.getImageLoaderDiskCache())) {
                            DiskCacheUtils.removeFromCache(userPicPath,
                                    mAppContext.getImageLoaderDiskCache());
                        }

                        // 替换ImageView中的图片
                        ImageLoader.getInstance().displayImage(userPicPath, imgUserPic,
                                headerImageLoaderOptions);
                        // Tag 0 marks that a loaded picture is showing. It is set as soon as the
                        // load starts, not when it finishes.
                        imgUserPic.setTag(0);
                    }
                } else {// 用户图片path都为空的时候置为默认图像
                    // Uses the same skip rule as the logged-out branch: nothing changes when the
                    // marker path and the default tag are both already in place.
                    if (null == mAppContext.getCurrentPicPath() || mAppContext.getCurrentPicPath().isEmpty()
                            || !mAppContext.getCurrentPicPath().equals("default_image_path")
                            || Integer.valueOf(imgUserPic.getTag().toString()).intValue()
                            != R.drawable.mivoria_default_usertitle) {
                        // 则置为默认标题图片
                        mAppContext.setCurrentPicPath("default_image_path");

                        imgUserPic.setImageDrawable(null);
                        imgUserPic.setBackgroundResource(R.drawable.mivoria_default_usertitle);
                        imgUserPic.setTag(R.drawable.mivoria_default_usertitle);
                    }
                }
            }
        } catch (Exception e) {
            //日志
            BaseException.uploadException(ErrorInfo.KEY_27003, e);
        }
    }

    /**
     * 通过弱引用持有Fragment的Handler
     */
    @SuppressLint("HandlerLeak")
    private class PersonalCenterHandler extends Handler {

        /**
         * Once the garbage collector clears this reference, handleMessage returns without acting.
         */
        private WeakReference<PersonalCenterFragment> weakReference;

        protected PersonalCenterHandler(WeakReference<PersonalCenterFragment> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                PersonalCenterFragment refFragment = weakReference.get();
                if (null == refFragment)
                    return;

                // 9:头像更新 16:缓存大小 17:清除成功 18:清除失败 25:刷新优惠券
                if (refFragment.personalCenterHandler.hasMessages(9))
                    refFragment.personalCenterHandler.removeMessages(9);
                if (refFragment.personalCenterHandler.hasMessages(16))
                    refFragment.personalCenterHandler.removeMessages(16);
                if (refFragment.personalCenterHandler.hasMessages(17))
                    refFragment.personalCenterHandler.removeMessages(17);
                if (refFragment.personalCenterHandler.hasMessages(18))
                    refFragment.personalCenterHandler.removeMessages(18);
                if (refFragment.personalCenterHandler.hasMessages(25))
                    refFragment.personalCenterHandler.removeMessages(25);

                // Because the removals above run first, any later-queued message with one of these
                // codes is discarded. For example, if a cache-size message is handled while a
                // reload is still queued, that reload never runs.
                switch (msg.what) {
                    case 9: {
                        // =======================进行非空判断===========================/
                        Bundle bundle = msg.getData();
                        if (null != bundle) {
                            // The new file path comes in the message's data bundle under the
                            // picture-path key. It is saved through UserHelper under "user-pic",
                            // and getUserPic then refreshes the avatar; null or empty paths are
                            // ignored.
                            String filePath = bundle.getString("com.obreto.netops.app.PICTURE_PATH_KEY");
                            if (null != filePath && !filePath.isEmpty()) {
                                UserHelper user = new UserHelper(getActivity());
                                user.save("user-pic", filePath);
                                getUserPic();
                            }
                        }
                        break;
                    }
                    case 16:
                        // obj is shown through String.valueOf. Like both clear results, this
                        // message re-enables the clear row.
                        cacheSizeTextView.setText(String.valueOf(msg.obj));
                        isAllowedClearCache = true;
                        break;
                    case 17:
                        cacheSizeTextView.setText(R.string.clear_cache_success);
                        isAllowedClearCache = true;
                        break;
                    case 18:
                        cacheSizeTextView.setText(R.string.clear_cache_failed);
                        isAllowedClearCache = true;
                        break;
                    case 25:
                        // Runs the full refresh again, including a new cache-size job.
                        reload();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Reports the exception and shows the text returned by uploadException as a toast.
                UIHelper.ToastMessage(getActivity(),
                        BaseException.uploadException(ErrorInfo.KEY_27011, e));
            }
        }
    }

    /**
     * Gives other code this handler so it can post the messages handled above; it is null until
     * onCreate has run.
     */
    public Handler getPersonalCenterHandler() {
        return personalCenterHandler;
    }
}
