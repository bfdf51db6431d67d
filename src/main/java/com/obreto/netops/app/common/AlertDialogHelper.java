package com.obreto.netops.app.common;

import android.content.Context;
import android.view.View;

import com.obreto.netops.app.R;
import com.obreto.netops.app.widget.AppAlertDialog;

/**
 * 弹出对话框工具类
 */
public class AlertDialogHelper {

	/**
	 * 关于我们: 显示应用名称和版本
	 */
	public static void showAlertAbout(Context context) {
		// The null listener means no confirm or cancel action is attached.
		AppAlertDialog dialog = AppAlertDialog.NewInstance(context, null);
		dialog.show();
		// setContent needs the views created by the first show()
		dialog.setContent(context.getString(R.string.app_name) + "\n版本：" + AppUtilsHelper.getVersionCode());
	}

	/**
	 * 确认对话框: 点确定时调用onConfirm, 点取消只关闭对话框
	 *
	 * @param msgResId  提示内容的字符串资源id
	 * @param onConfirm 确定后的动作
	 */
	public static void showCustomerAlert(Context context, int msgResId, final View.OnClickListener onConfirm) {
		AppAlertDialog dialog = AppAlertDialog.NewInstance(context, new AppAlertDialog.OnClickListener() {
			@Override
			public void confirm() {
				if (onConfirm != null) {
					// The listener receives null as its view and must not use that argument.
					onConfirm.onClick(null);
				}
			}

			@Override
			public void cancel() {
			}
		});
		// As in showAlertAbout, show comes before setContent.
		dialog.show();
		dialog.setContent(context.getString(msgResId));
	}
}
