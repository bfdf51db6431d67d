/*
 * Android application object that runs once per process and sets up only what the current process
 * needs: in the default process it also publishes itself through getAppContext and starts the map
 * SDK, image loader and Umeng helper. It then serves as an in-memory store shared by screens
 * (current shop, order mode, coupon count, WeChat callback and mode, and third-party auth per
 * platform), none of which survives a process restart. It persists Serializable objects as private
 * files with a one-hour staleness check. User session data goes through a lazily created
 * UserHelper.
 */
package com.obreto.netops.app.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.JsonHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.common.UserHelper;
import com.obreto.netops.app.exception.AndNetException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.model.CreateOrderMode;
import com.obreto.netops.app.model.PlatformAuthModel;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.model.UserAddress;
import com.obreto.netops.app.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AppContext extends Application {
    public static final String TAG = "mivoria";
    public static final boolean isShowErrorCode = false;
    public static final int PAGE_SIZE = 10;// 默认分页大小
    /**
     * 60 * 60000 = 3,600,000 ms, so cached files older than one hour count as stale in
     * isCacheDataFailure.
     */
    private static final int CACHE_TIME = 60 * 60000;// 缓存失效时间
    public final static String defaultUserImgPath = "default_image_path";

    /**
     * Assigned only in the default process during onCreate, so getAppContext returns null in every
     * other process of the app.
     */
    private static AppContext appContext;
    private String imageLoaderCacheDir;
    private UsingFreqLimitedMemoryCache memoryCache;
    private DiskCache diskCache;
    /**
     * Starts at 0 until setLoginType is called; the meaning of each value is decided by callers.
     */
    private int loginType = 0;// 登录类型
    private UmengHelper umengHelper;
    private UserHelper userHelper;


    //图片路径
    private String currentPicPath;
    public void setCurrentPicPath(String picPath)
    {
        currentPicPath = picPath;

    }
    public String getCurrentPicPath()
    {
        return currentPicPath;
    }

    //用户优惠券个数
    private int myCouponsCount = 0;
    public void setMyCouponsCount(int count)
    {
        myCouponsCount = count;
    }
    public int getMyCouponsCount()
    {
        return myCouponsCount;
    }

    //微信处理类
    private WXEntryActivity.WeiXinOperateListener mWeiXinOperateListener;
    public WXEntryActivity.WeiXinOperateListener getWeiXinOperateListener() {
        return mWeiXinOperateListener;
    }
    public void setWeiXinOperateListener(WXEntryActivity.WeiXinOperateListener mWeiXinOperateListener) {
        this.mWeiXinOperateListener = mWeiXinOperateListener;
    }

    //微信处理类型
    private ConstantHelper.WeiXinOperateType mWeiXinOperateType = ConstantHelper.WeiXinOperateType.LOGIN;
    public void setWeiXinOperateType(ConstantHelper.WeiXinOperateType type)
    {
        mWeiXinOperateType = type;
    }
    public ConstantHelper.WeiXinOperateType getWeiXinOperateType()
    {
        return mWeiXinOperateType;
    }

    //是否有更改收货地址
    private boolean isUpdateAddress;
    public void setIsUpdateAddress(boolean state)
    {
        isUpdateAddress = state;
    }
    public boolean getIsUpdateAddress()
    {
        return isUpdateAddress;
    }

    //当前要操作的店铺
    private Shop shop;
    public void setCurrentShop(Shop shop)
    {
        this.shop = shop;
    }
    public Shop getCurrentShop()
    {
        return shop;
    }

    private CreateOrderMode createOrderMode;
    public void setCreateOrderMode(CreateOrderMode mode)
    {
        createOrderMode = mode;
    }
    public CreateOrderMode getCreateOrderMode()
    {
        return createOrderMode;
    }
    /**
     * True once setCreateOrderMode has stored a non-null mode; passing null to the setter makes
     * this false again.
     */
    public boolean isExistCreateOrderMode()
    {
        boolean isExist = createOrderMode != null;
        showLog("AppContext createOrderMode is exist : " + isExist);
        return isExist;
    }

    public static AppContext getAppContext() {
        return appContext;
    }

    public UmengHelper getUmengHelper() {
        return umengHelper;
    }

    public String getImageLoaderCacheDir()
    {
        return imageLoaderCacheDir;
    }

    public MemoryCache getImageLoaderMemoryCache()
    {
        return memoryCache;
    }

    public DiskCache getImageLoaderDiskCache()
    {
        return diskCache;
    }

    //第三方授权信息集合
    private Map<ConstantHelper.PlatformAuthType,PlatformAuthModel> mPlatformAuthDic = new HashMap<ConstantHelper.PlatformAuthType, PlatformAuthModel>();
    /**
     * Keeps at most one model per platform type, so a later call for the same type replaces the
     * earlier one; model must not be null because its type is read first.
     */
    public void setPlatformAuthModel(PlatformAuthModel model)
    {
        if(mPlatformAuthDic.containsKey(model.getType()))
            mPlatformAuthDic.remove(model.getType());
        showLog("PlatformAuthModel : " + JsonHelper.objectToJson(model));
        mPlatformAuthDic.put(model.getType(),model);
    }
    public PlatformAuthModel getPlatformAuthModel(ConstantHelper.PlatformAuthType type)
    {
        // Returns null when no model has been stored for the type.
        return mPlatformAuthDic.containsKey(type) ? mPlatformAuthDic.get(type) : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Process name decides the setup path; when it cannot be resolved (null), nothing below is
        // initialized in this process.
        String processName = AppUtilsHelper.getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            // The default process needs an exact name match, while the other branches only check
            // that the name contains their marker, which matches suffixed process names such as
            // those with a ":" part.
            boolean defaultProcess = processName.equals(ConstantHelper.ProcessType.Default.getValue());
            if (defaultProcess) {
                showLog("初始化    Default  Application");
                // Must be set before initImageLoader, which reads appContext.getPackageName() to
                // build the cache directory.
                appContext = this;
                //初始化百度地图
                SDKInitializer.initialize(this);
                //启用ImageLoader图片加载组件
                initImageLoader(this);
                //初始化Umeng信息
                if (umengHelper == null) {
                    umengHelper = UmengHelper.getInstance(this);
                }
            } else if (processName.contains(ConstantHelper.ProcessType.BaiDu_Location.getValue())) {
                showLog("初始化    BaiDu_Location  Application");
                SDKInitializer.initialize(this);
            } else if (processName.contains(ConstantHelper.ProcessType.UMeng_AutoUpdate.getValue())) {
                showLog("初始化    UMeng_AutoUpdate  Application");
            } else if (processName.contains(ConstantHelper.ProcessType.UMeng_Push.getValue())) {
                showLog("初始化    UMeng_Push  Application");
                if (umengHelper == null) {
                    umengHelper = UmengHelper.getInstance(this);
                }
                // The push process creates its own helper because fields are per process; the
                // default process's instance is not visible here.
                umengHelper.initMessage();
            } else if (processName.contains(ConstantHelper.ProcessType.Memory.getValue())) {
                showLog("初始化    Memory  Application");
            }
        }
    }

    /**
     * Builds the app-wide ImageLoader: images decode as RGB_565 and are cached on disk, tasks run
     * newest-first (LIFO) on three threads, and the downloader uses a 5 s connect and 30 s read
     * timeout.
     */
    private void initImageLoader(Context context) {
        AppContext.showLog("initImageLoader() called");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_img) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_img) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.failed_img) // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true).build();

        // Cache lives under "<package name>/images" in the directory StorageUtils picks, and its
        // absolute path is exposed through getImageLoaderCacheDir.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, appContext.getPackageName() + "/images");

        imageLoaderCacheDir = cacheDir.getAbsolutePath();
        // 10 * 1048576 = 10,485,760 bytes (10 MB) memory budget.
        memoryCache = new UsingFreqLimitedMemoryCache(10 * 1048576);
        try {
            // LRU disk cache bounded by 50 * 1048576 = 52,428,800 bytes and 1000 files; if it
            // cannot be opened (IOException), an unbounded cache in the same directory is used
            // instead.
            diskCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1048576, 1000);
        } catch (IOException e) {
            diskCache = new UnlimitedDiscCache(cacheDir);
        }
        // 创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制),这个可以设定在APPLACATION里面，设置为全局的配置参数
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)// 内存缓存文件的最大长宽
                .threadPoolSize(3)// 线程池内线程的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)// 当前线程的优先级
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(memoryCache).memoryCacheSize(10 * 1048576)
                .diskCache(diskCache)
                .diskCacheSize(50 * 1048576)// 存储大小50MB
                .diskCacheFileCount(1000)// 缓存文件数目
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())// 将保存的时候的URI名称用MD5
                // 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)// 默认显示图片配置参数
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs().build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 获取登录类型
     */
    public int getLoginType() {
        return loginType;
    }

    /**
     * 设置登录类型
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * 检测缓存是否存在
     */
    public boolean isExistDataCache(String cachefile) {
        // Looks only in the app's private files directory (getFileStreamPath), the same place
        // saveObject writes.
        boolean exist = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }

    /**
     * 检测缓存数据是否失效（不存在或已过期）
     */
    public boolean isCacheDataFailure(String cachefile) {
        // Missing files and stale files both report true. Example: a file last modified 61 minutes
        // ago gives 3,660,000 > 3,600,000, so true; one modified 59 minutes ago gives false.
        boolean failure = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > CACHE_TIME)
            failure = true;
        else if (!data.exists())
            failure = true;
        return failure;
    }

    /**
     * 判断当前版本是否兼容目标版本的方法
     */
    public static boolean API_9() {
        // Build.VERSION.SDK_INT is the API level of the running device, so these checks gate
        // features by OS version at runtime.
        if (Build.VERSION.SDK_INT >= 9) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前版本是否兼容目标版本的方法
     */
    public static boolean API_16() {
        if (Build.VERSION.SDK_INT >= 16) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前版本是否兼容目标版本的方法
     */
    public static boolean API_21() {
        if (Build.VERSION.SDK_INT >= 21) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新cache文件
     */
    public void updateCacheFile(String cachename, Serializable ser) {
        // Deletes first so the new object fully replaces the old file; the boolean result of
        // saveObject is not passed back to the caller.
        removeCacheFile(cachename);
        saveObject(ser, cachename);
    }

    /**
     * 移除cache文件
     */
    public Boolean removeCacheFile(String cachefile) {
        // Reports true when there is nothing to delete; otherwise returns the result of
        // File.delete().
        Boolean flag = true;
        File data = getFileStreamPath(cachefile);
        if (data.exists()) flag = data.delete();
        return flag;
    }

    /**
     * 读取文件对象
     */
    public Serializable readObject(final String file) {
        // Returns null straight away when no cache file exists, without reporting an error.
        if (!isExistDataCache(file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = openFileInput(file);
            ois = new ObjectInputStream(fis);
            // The caller must cast to the expected type; the file holds whatever object was last
            // written with saveObject.
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
            BaseException.uploadException(ErrorInfo.KEY_67007, e);
        } catch (Exception e) {
            BaseException.uploadException(ErrorInfo.KEY_67006, e);
            // A class-shape mismatch means the stored object can never be read by this build, so
            // the file is removed; the next call then takes the early null return instead of
            // failing again.
            if (e instanceof InvalidClassException) {
                File data = getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
                BaseException.uploadException(ErrorInfo.KEY_67008, e);
            }
            try {
                fis.close();
            } catch (Exception e) {
                BaseException.uploadException(ErrorInfo.KEY_67008, e);
            }
        }
        // Reached on any read failure, so callers cannot tell a corrupt cache from a missing one.
        return null;
    }

    /**
     * 保存对象
     *
     * @return 保存成功true 失败false
     */
    public boolean saveObject(final Serializable ser, final String file) {
        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE truncates any existing file with the same name, so the object is
            // written from scratch.
            fos = openFileOutput(file, MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after writeObject and flush both finish, so a serialization failure leaves
            // result false.
            result = true;
        } catch (Exception e) {
            BaseException.uploadException(ErrorInfo.KEY_67009, e);
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
                BaseException.uploadException(ErrorInfo.KEY_67010, e);
            }
            try {
                fos.close();
            } catch (Exception e) {
                BaseException.uploadException(ErrorInfo.KEY_67010, e);
            }
        }
        return result;
    }

    /**
     * 检查网络是否可用
     */
    public boolean isNetworkConnected() throws BaseException {
        // Never returns false: without an active connected or connecting network it throws a
        // BaseException with KEY_1009, so callers use it as a guard.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean isSuccees = ni != null && ni.isConnectedOrConnecting();
        if (!isSuccees) {
            BaseException basexception = AndNetException.newInstance(ErrorInfo.KEY_1009, new Exception());
            throw basexception;
        }
        return isSuccees;
    }

    /**
     * 判断手机是否是静音状态 / true:正常，震动模式不正常 /
     */
    public boolean isAudioNormal() {
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Only normal ringer mode counts; vibrate and silent both return false.
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void showLog(String str) {
    }

    /**
     * 用户是否登录
     */
    public boolean isLogin() {
        initUserHelper();
        // Any failure while reading the stored user yields null from getUser_2, so it is treated
        // as not logged in.
        User user = this.getUser_2();
        if (user == null) {
            AppContext.showLog("【Check Login】 未登录");
            return false;
        } else {
            AppContext.showLog("【Check Login】 已登录");
            return true;
        }
    }

    /**
     * 获取登录用户id
     */
    public long getLoginUid() {
        initUserHelper();
        User user = this.getUser_2();
        if (user == null) {
            // -1 marks "no logged-in user" for callers that need a numeric id.
            return -1;
        } else {
            return user.getId();
        }
    }

    /**
     * 获取用户信息
     */
    public User getUser_2() {
        User user = null;
        // Exceptions from creating the helper or reading the user are reported and swallowed, and
        // the method returns null.
        try {
            initUserHelper();
            user = userHelper.get();
        } catch (Exception e) {
            BaseException.uploadException(ErrorInfo.KEY_67003, e);
        }
        return user;
    }

    /**
     * 保存用户信息
     */
    public void setUser(User userinfo) {
        // Only UnsupportedEncodingException from UserHelper.save is caught here; other exceptions
        // reach the caller.
        try {
            initUserHelper();
            userHelper.save(userinfo);
            AppContext.showLog("【Check User】 保存用户信息");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            BaseException.uploadException(ErrorInfo.KEY_67011, e);
        }
    }

    public String getUserPicPath() {
        String result = null;
        try {
            initUserHelper();
            // "user-pic" is the same key that clearLoginInfo overwrites on logout.
            result = userHelper.get("user-pic");
        } catch (Exception e) {
            BaseException.uploadException(ErrorInfo.KEY_67004, e);
        }
        return result;
    }

    /**
     * Creates the helper lazily on first use; if construction throws, the field stays null and the
     * next call tries again.
     */
    private void initUserHelper() {
        try {
            if (userHelper == null) {
                userHelper = new UserHelper(this);
            }
        } catch (Exception e) {
            BaseException.uploadException(ErrorInfo.KEY_67005, e);
        }
    }

    /**
     * 用户注销
     */
    public void Logout() {
        // Order matters: the cached default address is removed before user data is cleared, and
        // the picture path is reset last to the defaultUserImgPath marker.
        removeCacheFile(UserAddress.getDefaultAddressCacheKey());
        clearLoginInfo();
        this.setCurrentPicPath(defaultUserImgPath);
        AppContext.showLog("【Check Login】 用户注销");
    }

    /**
     * 清除登录信息
     */
    public void clearLoginInfo() {
        initUserHelper();
        // Removes the stored user under "userinfo-key", so getUser_2 and isLogin report no user
        // afterwards, and sets the saved picture entry to null.
        userHelper.delete("userinfo-key");
        userHelper.save("user-pic", null);
        AppContext.showLog("【Check User】 清除用户信息");
    }
}
