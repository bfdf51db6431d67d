/*
 * A TextView that counts down to a deadline and redraws "tip HH:mm:ss" or "tip mm:ss" once a
 * second. The view is its own Runnable: the constructor calls run(), which reposts itself every
 * 100 ms while idle and every second while counting. It stops reposting once the weakly held
 * Context is gone. beginTime splits the seconds left in a timeout that started at timeDate into
 * day, hour, minute and second parts and flags a restart. The next run() copies those parts into
 * the live counters, and ComputeTime decrements them and calls TimerFinish.work at zero.
 */
package com.obreto.netops.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;

public class TimerTextView extends TextView implements Runnable{

	/**
	 * The weak reference lets the repost loop end once the Context is collected instead of keeping
	 * it alive.
	 */
	private WeakReference<Context> wk;
	private boolean isRun;
	private long mday,mhour,mmin,msecond;
	private boolean isShowHour;
	/**
	 * Hand-off flag: beginTime fills the n fields and sets it; run() copies those values into the
	 * m counters and clears it.
	 */
	private boolean isRestart;
	private String tip;
	private long nday,nhour,nmin,nsecond;
	
	private Date timeDate;
			
	public TimerTextView(Context context) {
		super(context);			
		init(context);
	}
	
	public TimerTextView(Context context,AttributeSet attributes){
		super(context,attributes);		
		init(context);
	}
	

	private void init(Context context){		
		wk = new WeakReference<Context>(context);
		isRun = false;
		run();
	}
	
	public void setDate(Date date){
		this.timeDate = date;
	}
	
	public void setTip(String tip){
		this.tip = tip;
	}
	
	public void setIsShowHour(boolean isShowHour){
		this.isShowHour = isShowHour;
	}
	
	private TimerFinish mListener;
	
	public void setTimerFinishListener(TimerFinish listener){
		mListener = listener;
	}
		
	/**
	 * True when fewer than limitTime seconds have passed since timeDate; false when no date is
	 * set.
	 */
	public boolean isNeedTime(long limitTime){
		boolean isNeed = false;
		if(timeDate != null){
			Date curDate = new Date(System.currentTimeMillis());
			long second = (curDate.getTime()-timeDate.getTime())/1000;
			if(second < limitTime)
				isNeed = true;
			
		}
		
		return isNeed;
	}
	
	
	public void beginTime(long timeOutBySecond){
		if(timeDate != null){
			Date curDate = new Date(System.currentTimeMillis());
			long second = (curDate.getTime()-timeDate.getTime())/1000;
			// The remaining time is the timeout minus the elapsed time, at least 1 second. For
			// example, a timeout of 3700 with 100 s elapsed gives 3600, which becomes 0 d, 1 h, 0
			// min, 0 s.
			second = timeOutBySecond - second;
			if(second <=0)
				second = 1;
			nday = (second-second%86400)/86400;
			second = second - nday*24*3600;
			nhour = (second-second%3600)/3600;
			second = second - nhour*3600;
			nmin = (second-second%60)/60;
			second = second - nmin*60;
			nsecond = second;
			isRestart = true;
			
			if(!isRun){
				isRun = true;
			}
		}
	}
	
	@Override
	public void run() {
		
		Context context = wk.get();
		if(context != null){
			if (isRun) {
				if (isRestart) {
					this.mday = nday;
					this.mhour = nhour;
					this.mmin = nmin;
					this.msecond = nsecond;
					isRestart = false;
				}

				// Days are never shown, and without hours the minutes do not absorb them, e.g. 1 h
				// 05 min 09 s shows as 05:09.
				if (isShowHour) {
					setText(String.format("%s %s:%s:%s", tip,
							(mhour > 9 ? mhour + "" : "0" + mhour),
							(mmin > 9 ? mmin + "" : "0" + mmin),
							(msecond > 9 ? msecond + "" : "0" + msecond)));
				} else {
					setText(String.format("%s %s:%s", tip,
							(mmin > 9 ? mmin + "" : "0" + mmin),
							(msecond > 9 ? msecond + "" : "0" + msecond)));
				}
				ComputeTime();
				this.postDelayed(this, 1000);
			}else
				this.postDelayed(this, 100);
		}
	}
	
	/**
     * 计算时间
     * **/  
    
    private void ComputeTime() {   
    	
        // At zero the listener fires and isRun is cleared, so run() falls back to idle polling
        // every 100 ms.
        if(mday == 0 && mhour == 0 && mmin == 0 && msecond <=0 )   {   
            if(mListener != null)
            		mListener.work();
            
        	isRun = false;
        }

        // Borrows down the units: seconds wrap to 59 and take a minute, minutes wrap to 59 and
        // take an hour, and hours wrap to 23 and take a day.
        msecond -= 1;
        if(msecond < 0){   
            mmin -= 1;   
            msecond = 59;   
            if(mmin < 0){   
                mmin = 59;   
                mhour = mhour - 1;   
                if(mhour < 0){   
                    mhour = 23;
                    mday = mday -1;
                }
            }   
        }
          
    }

	public interface TimerFinish {
		void work();
	}
}
