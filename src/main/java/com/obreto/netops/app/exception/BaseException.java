/*
 * Wraps an ErrorInfo code in a checked exception, clears login info for two codes, and reports the
 * exception to Umeng through MobclickAgent. The static uploadException reports any exception under
 * a code and returns that code's message text. The uncaughtException method reports a thread's
 * crash under KEY_1008 and then exits.
 */
package com.obreto.netops.app.exception;

import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.main.AppContext;
import com.umeng.analytics.MobclickAgent;

public class BaseException extends Exception implements
		Thread.UncaughtExceptionHandler {
	private static final long serialVersionUID = 1L;

	private static final int STACKLEVEL = 0;

	private ErrorInfo errorCode;

	public ErrorInfo getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMessage() {
		return this.errorCode.getValue();
	}

	public BaseException(ErrorInfo codeEnum, Exception ex) {
		super(codeEnum.toString());
		this.setStackTrace(ex.getStackTrace());
		// This runs before errorCode is assigned and before reporting, so merely constructing the
		// exception has side effects even if it is never thrown.
		operateSpecialException(codeEnum);
		this.errorCode = codeEnum;

		printLog(this);

		// 上传crash日志到umeng服务器
		MobclickAgent.reportError(AppContext.getAppContext(), this);
	}

	public BaseException(ErrorInfo codeEnum, StackTraceElement[] stacks) {
		super(codeEnum.toString());
		// Only the frame at index STACKLEVEL (0) is kept, so an empty stacks array throws
		// ArrayIndexOutOfBoundsException.
		this.setStackTrace(createStackTraceElement(stacks));
		operateSpecialException(codeEnum);
		this.errorCode = codeEnum;
		printLog(this);

		// 上传crash日志到umeng服务器
		MobclickAgent.reportError(AppContext.getAppContext(), this);
	}

	/**
	 * 上传异常日志信息
	 * 
	 * @return 返回异常信息给提示界面
	 */
	public static String uploadException(ErrorInfo codeEnum, Exception e) {
		printLog(e);
		// The report carries the code's name and e's frames, but not e's message or cause.
		Exception ex = new Exception(codeEnum.toString()); 
		ex.setStackTrace(e.getStackTrace());
		// 上传crash日志到umeng服务器
		MobclickAgent.reportError(AppContext.getAppContext(), ex);

		return codeEnum.getValue();
	}

	private StackTraceElement[] createStackTraceElement(
			StackTraceElement[] stacks) {
		StackTraceElement se = new StackTraceElement(stacks[STACKLEVEL]
				.getClassName(), stacks[STACKLEVEL].getMethodName(),
				stacks[STACKLEVEL].getFileName(),
				stacks[STACKLEVEL].getLineNumber());

		StackTraceElement[] temp = new StackTraceElement[1];
		temp[0] = se;
		return temp;
	}

	private static void printLog(Exception e) {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
				MobclickAgent.reportError(AppContext.getAppContext(),new Exception(
					ErrorInfo.KEY_1008.toString(), ex));

				// If reportError throws, the catch swallows it and the process does not exit.
				System.exit(0);
		} catch (Exception ie) {

		}
	}

	private void operateSpecialException(ErrorInfo codeEnum) {
		switch (codeEnum) {
		// KEY_1 and KEY_7 clear stored login info, and every other code leaves it untouched.
		case KEY_1:
			AppContext.getAppContext().clearLoginInfo();
			break;

		case KEY_7:
			AppContext.getAppContext().clearLoginInfo();
			break;

		default:
			break;
		}
	}
}
