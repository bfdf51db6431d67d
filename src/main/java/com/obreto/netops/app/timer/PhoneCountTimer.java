/*
 * Runs a countdown on the get-code button after a verification code is requested, disabling it and
 * showing the remaining seconds, then restoring it. CountDownTimer calls onTick once per interval
 * and onFinish at the end; UI errors in either are uploaded under KEY_65002 or KEY_65001 instead
 * of being thrown.
 */
package com.obreto.netops.app.timer;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.BaseException;

/**
 * @描述:获取验证码计时
 */
public class PhoneCountTimer extends CountDownTimer {
	
	/**
	 * 61 seconds with 1000 ms ticks, so a first tick at 60995 ms left shows 60 and the count runs
	 * down from there.
	 */
	public static final int TIME_COUNT = 61000;
	private TextView btn;
	private int endStrRid;
	private int timingColor;
	private int normalColor;
	
	public PhoneCountTimer(long millisInFuture, long countDownInterval,TextView btn, int endStrRid) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public PhoneCountTimer(TextView btn, int endStrRid) {
		super(TIME_COUNT, 1000);
		this.btn = btn;
		this.endStrRid = endStrRid;
	}

	public PhoneCountTimer(TextView tv_varify, int endStrRid, int normalColor, int timingColor) {
		this(tv_varify,endStrRid);
		this.normalColor = normalColor;
		this.timingColor = timingColor;
	}

	@Override
	public void onFinish() {
		try{
			// Restores the normal background and text and re-enables the button so a new code can
			// be requested.
			btn.setBackgroundResource(R.drawable.yanzhengma_button_getcode);
			btn.setText("获取验证码");
			btn.setEnabled(true);
			btn.setTextSize(16);
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_65001,  e);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		try{
			btn.setBackgroundResource(R.drawable.yanzhengma_button_getcodeafter);
			btn.setEnabled(false);
			// Integer division truncates, so 45500 ms left shows "45(s)后可重发".
			btn.setText(millisUntilFinished / 1000 + "(s)后可重发");
			btn.setTextSize(13);
		} catch (Exception e) {
			BaseException.uploadException(ErrorInfo.KEY_65002,  e);
		}
	}

}
