/*
 * Static helpers for an Android app: hiding, showing and probing the soft keyboard through
 * InputMethodManager, reading the status bar height, process, version and package data, clipping
 * drawable resources into rounded or circular bitmaps, and querying memory and foreground state.
 * The class has no fields, so no method depends on another having been called first. The keyboard,
 * shape and status-bar methods work only on the Activity, EditText or Context passed in. The
 * version, package and background methods read the application from AppContext.getAppContext(),
 * and the memory methods use the activity returned by
 * AppManager.getAppManager().currentActivity().
 */
package com.obreto.netops.app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obreto.netops.app.R;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.main.AppManager;

import java.util.List;

public class AppUtilsHelper {

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    public static void closeSoftInput(Activity activity) {
        if (activity != null) {
            //获取InputMethodManager系统服务
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                //获取到界面上的焦点视图
                View focusView = activity.getCurrentFocus();
                // The window token comes from the focused view, so with nothing focused there is
                // no token to pass; the method only logs and returns, leaving any keyboard as it
                // is.
                if (focusView == null) {
                    AppContext.showLog("closeSoftInput: focusView is null");
                    return;
                }
                //隐藏软键盘
                manager.hideSoftInputFromWindow(focusView.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param inpuText
     */
    public static void closeSoftInput(EditText inpuText) {
        // Takes the EditText's own window token rather than the focused view's, so no focus lookup
        // is needed; a null field returns at once.
        if (inpuText == null)
            return;
        //获取InputMethodManager系统服务
        InputMethodManager manager = (InputMethodManager) inpuText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            //隐藏软键盘
            manager.hideSoftInputFromWindow(inpuText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * 打开软键盘
     *
     * @param inpuText
     */

    public static void openSoftInput(final EditText inpuText) {
        if (inpuText != null) {
            // Focus is requested at once, but the keyboard is asked for only 500 ms later. new
            // Handler() binds to the calling thread's Looper, so this must be called from a thread
            // that has one, such as the main thread.
            inpuText.requestFocus();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inManager = (InputMethodManager) inpuText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example
                    // through closeSoftInput.
                    inManager.showSoftInput(inpuText, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        }
    }

    /**
     * 软键盘开启状态
     *
     * @param inpuText
     * @return
     */
    public static boolean softInputIsStart(EditText inpuText) {
        // isActive() without a view reports whether any view is active in the input method, which
        // is not the same as the keyboard being visible. A null argument throws
        // NullPointerException.
        InputMethodManager inManager = (InputMethodManager) inpuText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return inManager.isActive();
    }

    /**
     * Same check as the EditText overload, using the activity's InputMethodManager; a null
     * activity throws.
     */
    public static boolean softInputIsStart(Activity activity) {
        InputMethodManager inManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inManager.isActive();
    }

    /**
     * 字符串解密
     *
     * @param s
     * @return
     */
    public static String deCodeStr(String s) {
        // println accepts null, so a null input reaches the loop and fails at s.length() instead
        // of failing here.
        System.out.println(s);
        String str = "";
        try {
            // Each character at an index divisible by 7 is shifted down by one code unit and the
            // rest are copied. For example, "bcdefghi" becomes "acdefghh", with indices 0 and 7
            // changed.
            for (int i = 0; i < s.length(); i++) {
                if (i % 7 == 0)
                    str += (char) (s.charAt(i) - 1);
                else
                    str += s.charAt(i);
            }
            return str;
        } catch (java.lang.Exception e) {
            // Any exception returns the input unchanged, so a null input gives null back.
            return s;
        }

    }

    /**
     * 获取状态栏的高度
     *
     * @return
     */
    public static int getStateBarHeight(Activity activity) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform dimen is absent, and then 0 is returned.
        // Otherwise the dimension is converted to whole pixels for the device density.
        int statusBarHeightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return statusBarHeight;
    }

    /**
     * 获取进程名称
     *
     * @param cxt
     * @param pid
     * @return
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes in order. Returns null when the list is unavailable or no
        // process has the given pid.
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 将drawable变为圆角drawable
     *
     * @param context
     * @param drawableId 图片资源ID
     * @param pixels     圆角半径
     */
    public static Drawable toRoundCorner(Context context, int drawableId, int pixels) {
        Resources res = context.getResources();
        // decodeResource returns null for a resource it cannot decode as a bitmap, and the next
        // line then throws NullPointerException.
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);
        // The output keeps the source size and has an alpha channel, so the corners outside the
        // rounded shape stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Only this colour's alpha affects the result: the shape serves as an opaque mask for the
        // later SRC_IN draw.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        /**
         * 使用SRC_IN，只保留与圆角矩形重叠的部分
         */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        BitmapDrawable bd = new BitmapDrawable(res, output);
        return bd;
    }

    /**
     * 把图片变成圆形
     *
     * @param context       上下文
     * @param bitmapImageId 原图id
     */
    public static Drawable toCircle(Context context, int bitmapImageId) {
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, bitmapImageId);
        // 取宽高中较小的一边作为边长
        int width = 0;
        // The side is the smaller dimension. A 200x120 image gives ww = 80 and width = 120; a
        // square image takes its height.
        int ww = bitmap.getWidth() - bitmap.getHeight();
        if (ww >= 0) {
            width = bitmap.getHeight();
        } else {
            width = bitmap.getWidth();
        }
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Centre and radius come from integer halves, so an odd side such as 101 gives centre 50
        // and radius 50, leaving the last row and column transparent.
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);// 画圆
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn at the origin without scaling, so for a non-square image the circle
        // keeps its top-left square, not its centre.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        BitmapDrawable bd = new BitmapDrawable(res, output);
        return bd;
    }

    /**
     * 获取版本名称
     * <p/>
     * 返回当前程序版本名
     */
    public static String getVersionCode() {
        AppContext mAppContext = AppContext.getAppContext();
        String versionName = null;
        try {
            PackageManager pm = mAppContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mAppContext.getPackageName(), 0);
            // The result is versionName, the display string, not the numeric version code.
            versionName = pi.versionName;
        } catch (Exception e) {
            // If the package lookup fails, the version falls back to the bundled string resource
            // app_version_code.
            versionName = mAppContext.getString(R.string.app_version_code);
        }
        return versionName;
    }

    /**
     * 获取PackageName
     *
     * @return
     */
    public static String getPackageName() {
        AppContext mAppContext = AppContext.getAppContext();
        String packageName = null;
        try {
            PackageManager pm = mAppContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mAppContext.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (Exception e) {
            // Same fallback pattern as getVersionCode, using the app_packagename string resource.
            packageName = mAppContext.getString(R.string.app_packagename);
        }
        return packageName;
    }

    /**
     * 获取可用内存大小
     *
     * @return
     */
    public static Long getAvailMemory() {
        AppManager mAppManager = AppManager.getAppManager();
        Activity activity = mAppManager.currentActivity();
        // With no current activity there is no context to reach ActivityManager, so 0 is returned;
        // otherwise availMem gives the free memory in bytes.
        if (activity == null) {
            return 0l;
        } else {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.availMem;
        }
    }

    /**
     * 是否是低内存
     *
     * @return
     */
    public static boolean isLowMemory() {
        AppManager mAppManager = AppManager.getAppManager();
        Activity activity = mAppManager.currentActivity();
        // Reports false, not low memory, when no activity is current.
        if (activity == null) {
            return false;
        } else {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return mi.lowMemory;
        }
    }

    /**
     * 是否在后台运行
     *
     * @return
     */
    public static boolean isBackgroundRuning() {
        AppContext mAppContext = AppContext.getAppContext();
        ActivityManager activityManager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or an empty process list both count as running in the background.
        if (activityManager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0) {
            return true;
        }
        String packageName = mAppContext.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named exactly as the package is checked, so processes with a ":"
            // suffix are ignored. Any importance other than IMPORTANCE_VISIBLE or
            // IMPORTANCE_FOREGROUND counts as background.
            if (appProcess.processName.equals(packageName)) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If no process carries exactly the package name, the app is reported as not in the
        // background.
        return false;
    }
}
