/*
 * Shows a non-cancelable dialog that lists today's time ranges in a PickerView and reports the
 * chosen range to an OnClickListener. The ranges are quarter-hour steps built from a Shop's lunch
 * and dinner hours. Builder sets the shop and listener, then runs ExameTime before the dialog is
 * shown, so the list is ready when onCreate fills the picker. ExameTime picks the active meal
 * window, and initTimes turns it into "HH:mm-HH:mm" strings with help from initData. timeText
 * holds the current choice: it starts at the first range and follows picker selections. initShop
 * repeats the computation for another shop and refreshes the picker if it already exists.
 */
package com.obreto.netops.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.model.Shop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeSelector extends AlertDialog {
	
	private Context mContext;
	/**
	 * Range strings built by initTimes; emptied when the chosen window has no start before its
	 * end.
	 */
	private ArrayList<String> list;
	private PickerView mPickerView;
	
	private TextView mTitleTextView;
	private Button mOKButton;
	private Button mCancelButton;
		
	/**标识小时属于那个时间段**/
	private boolean isBefore;
	
	/**点击确认按钮**/
	private OnClickListener mListener;

	private String title;
	
	/**
	 * Range reported on confirm: set to the first range by initTimes, then to whatever the picker
	 * last selected; stays null until a non-empty list is built.
	 */
	private String timeText;
	
	/**
	 * Start and end of the meal window chosen by ExameTime; the start is either the current time
	 * or the window's opening time.
	 */
	private Date sDate;
	
	private Date eDate;
	
	
	private Shop mShop;
	
	public interface OnClickListener {
		/**
		 * 点击确定按钮
		 * @param text 时间
		 */
		public void onSureOnClickListener(String text);

		/**
		 * 取消
		 */
		public void onCancelOnClickListener();

	}

	public static TimeSelector Builder(
			Context context,String tip,Shop shop,
			com.obreto.netops.app.widget.TimeSelector.OnClickListener listener) {
		TimeSelector timeSelector = new TimeSelector(context);
		timeSelector.mContext = context;
		timeSelector.title = tip;
		timeSelector.mListener = listener;
		timeSelector.mShop = shop;
		timeSelector.setCancelable(false);
		timeSelector.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Builds the range list now, before show() triggers onCreate, which reads it; the error
		// text this returns is not kept.
		timeSelector.ExameTime();
		return timeSelector;
	}
	
	private TimeSelector(Context context) {
		super(context);
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.dialog_time_picker_view);
			mTitleTextView = (TextView)findViewById(R.id.time_picker_view_title);
			mPickerView = (PickerView)findViewById(R.id.time_picker_view_pickerview);
			mOKButton = (Button)findViewById(R.id.time_picker_view_ok);
			mCancelButton = (Button)findViewById(R.id.time_picker_view_cancel);
			mTitleTextView.setText(title);
			// With no ranges the picker stays empty and the buttons get no listeners.
			if(list == null || list.size() == 0)
				return;
			mPickerView.setData(list);
			// Starts the picker on the first range, matching the default timeText set in
			// initTimes.
			mPickerView.setSelected(list.get(0));
			mPickerView.setOnSelectListener(new PickerView.onSelectListener() {
				
				@Override
				public void onSelect(String text) {
					Log.v("tag", "text:"+text);
					timeText = text;
				}
			});
			
			mOKButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes timeText, which is the first range unless the user scrolled the
					// picker.
					mListener.onSureOnClickListener(timeText);
					TimeSelector.this.dismiss();
				}
			});
			
			mCancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.onCancelOnClickListener();
					TimeSelector.this.dismiss();
				}
			});
			
		} catch (Exception e) {
			Log.v("tag", "实例化时间选择器失败");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Because the dialog is non-cancelable, Dialog's own back handling does nothing, so
		// dismiss closes it without calling onCancelOnClickListener.
		super.onBackPressed();
		dismiss();
	}
	
	
	/**开始初始化时间**/
	private void initTimes(){
		// Only a window whose start is before its end yields ranges; otherwise the list is
		// replaced with an empty one.
		if(sDate != null && eDate != null && sDate.compareTo(eDate) < 0){
		
			ArrayList<String> timeList = new ArrayList<String>();
			StringBuilder builder = new StringBuilder();
		
			Calendar beforeCalendar = Calendar.getInstance();
			Calendar afterCalendar = Calendar.getInstance();
			beforeCalendar.setTime(sDate);
			afterCalendar.setTime(eDate);
		  
			// d1 to d5 are the quarter-hour marks of sDate's hour, from :00 through the next
			// hour's :00, used to round sDate up.
			Date d1 = DateHelper.strToDateLong(String.format("%s-%s-%s %s:%s:00",beforeCalendar.get(Calendar.YEAR)+"",(beforeCalendar.get(Calendar.MONTH)+1)+"",
					beforeCalendar.get(Calendar.DATE)+"",beforeCalendar.get(Calendar.HOUR_OF_DAY)+"","00"));
			Date d2 = DateHelper.strToDateLong(String.format("%s-%s-%s %s:%s:00",beforeCalendar.get(Calendar.YEAR)+"",(beforeCalendar.get(Calendar.MONTH)+1)+"",
					beforeCalendar.get(Calendar.DATE)+"",beforeCalendar.get(Calendar.HOUR_OF_DAY)+"","15"));
			Date d3 = DateHelper.strToDateLong(String.format("%s-%s-%s %s:%s:00",beforeCalendar.get(Calendar.YEAR)+"",(beforeCalendar.get(Calendar.MONTH)+1)+"",
					beforeCalendar.get(Calendar.DATE)+"",beforeCalendar.get(Calendar.HOUR_OF_DAY)+"","30"));
			Date d4 = DateHelper.strToDateLong(String.format("%s-%s-%s %s:%s:00",beforeCalendar.get(Calendar.YEAR)+"",(beforeCalendar.get(Calendar.MONTH)+1)+"",
					beforeCalendar.get(Calendar.DATE)+"",beforeCalendar.get(Calendar.HOUR_OF_DAY)+"","45"));
			Date d5 = DateHelper.strToDateLong(String.format("%s-%s-%s %s:%s:00",beforeCalendar.get(Calendar.YEAR)+"",(beforeCalendar.get(Calendar.MONTH)+1)+"",
					beforeCalendar.get(Calendar.DATE)+"",(beforeCalendar.get(Calendar.HOUR_OF_DAY)+1)+"","00"));
		  
			// The first range starts at sDate's exact hour and minute.
			builder.append(timeFormat(beforeCalendar.get(Calendar.HOUR_OF_DAY), beforeCalendar.get(Calendar.MINUTE)));
		  
			// Moves the cursor to the next quarter mark strictly after sDate, e.g. 11:07 becomes
			// 11:15, and an exact 11:00:00 also becomes 11:15.
			if(sDate.compareTo(d1) >= 0 && sDate.compareTo(d2) < 0)
				beforeCalendar.setTime(d2);
			if(sDate.compareTo(d2) >= 0 && sDate.compareTo(d3) < 0)
				beforeCalendar.setTime(d3);
			if(sDate.compareTo(d3) >= 0 && sDate.compareTo(d4) < 0)
				beforeCalendar.setTime(d4);
			if(sDate.compareTo(d4) >= 0 && sDate.compareTo(d5) < 0)
				beforeCalendar.setTime(d5);
		  
			builder.append("-"+timeFormat(beforeCalendar.get(Calendar.HOUR_OF_DAY), beforeCalendar.get(Calendar.MINUTE)));
		  
			timeList.add(builder.toString());
		  
			builder.delete(0, builder.length());
		  
			// initData advances beforeCalendar itself, so the remaining ranges continue from the
			// rounded mark up to eDate.
			ArrayList<String> clist = initData(beforeCalendar,afterCalendar);
		  
			timeList.addAll(clist);
		  
			// When the current time is already inside the window, the partial current range is
			// removed, and so is the next one if more follow. Example: now 11:07 and end 13:00
			// give 11:07-11:15, 11:15-11:30, up to 12:45-13:00 (8 ranges), so the list then starts
			// at 11:30-11:45. A single range is kept.
			if(!isBefore)
				if(timeList.size() == 2)
					timeList.remove(0);
				else if(timeList.size() > 2){
					timeList.remove(0);
					timeList.remove(0);
				}
		  
			list = timeList;
			if(list != null && list.size() > 0)
				timeText = list.get(0);
		  
	  }else
		  list = new ArrayList<String>();
  }
  
	/**
	 * Emits consecutive 15-minute ranges from beforeCalendar until afterCalendar, clipping the
	 * last one to the end, e.g. 11:15 to 11:40 gives 11:15-11:30 and 11:30-11:40. It mutates
	 * beforeCalendar and returns an empty list if that is not before afterCalendar.
	 */
	private ArrayList<String> initData(Calendar beforeCalendar,
			Calendar afterCalendar) {

		ArrayList<String> timeList = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();

		while ((beforeCalendar.compareTo(afterCalendar) < 0)) {
			builder.append(timeFormat(beforeCalendar.get(Calendar.HOUR_OF_DAY),
					beforeCalendar.get(Calendar.MINUTE)));
			beforeCalendar.add(Calendar.MINUTE, 15);

			// Exactly one of these two appends runs per pass: the end time if the step reached or
			// passed the end, otherwise the stepped time.
			if (beforeCalendar.compareTo(afterCalendar) >= 0)
				builder.append("-"
						+ timeFormat(afterCalendar.get(Calendar.HOUR_OF_DAY),
								afterCalendar.get(Calendar.MINUTE)));

			if (beforeCalendar.compareTo(afterCalendar) < 0)
				builder.append("-"
						+ timeFormat(
								beforeCalendar.get(Calendar.HOUR_OF_DAY),
								beforeCalendar.get(Calendar.MINUTE)));

			timeList.add(builder.toString());

			builder.delete(0, builder.length());
		}

		return timeList;
	}
	
	/**
	 * 根据食堂的营业时间计算可选时间段，失败时返回错误提示
	 * */
	public String  ExameTime(){
		
		// Returns null on success; otherwise returns a message and leaves sDate, eDate, list and
		// timeText as they were.
		String errorText = null;
		if(mShop == null){
			errorText = "请重新选择食堂";
		}
		else
		{				
			 Date dBefore = null;
			 Date dAfter = null;
			 
			 Date curDate = new Date(System.currentTimeMillis());
			 
			 Calendar nowCalendar = Calendar.getInstance();
			 nowCalendar.setTime(curDate);
			 
			 // Shop times are read as HHmm strings, with the first two characters as the hour and
			 // the next two as the minute, placed on today's date.
			 Date dinnerAfter = DateHelper.strToDateLong(String.format("%d-%d-%d %s:%s:00", nowCalendar.get(Calendar.YEAR),nowCalendar.get(Calendar.MONTH)+1,nowCalendar.get(Calendar.DATE) ,mShop.getDinnerEndTime().substring(0, 2),mShop.getDinnerEndTime().substring(2, 4)));
			 Date lunchBefore = DateHelper.strToDateLong(String.format("%d-%d-%d %s:%s:00", nowCalendar.get(Calendar.YEAR),nowCalendar.get(Calendar.MONTH)+1,nowCalendar.get(Calendar.DATE) ,mShop.getLunchStartTime().substring(0, 2),mShop.getLunchStartTime().substring(2, 4)));
			 Date lunchAfter = DateHelper.strToDateLong(String.format("%d-%d-%d %s:%s:00", nowCalendar.get(Calendar.YEAR),nowCalendar.get(Calendar.MONTH)+1,nowCalendar.get(Calendar.DATE) ,mShop.getLunchEndTime().substring(0, 2),mShop.getLunchEndTime().substring(2, 4)));
		  
			 boolean isBetween = false;
		  
			 // Lunch is checked first: before it opens, the whole lunch window is offered from its
			 // start; during it, the window runs from now to its end.
			 if(curDate.compareTo(lunchBefore) < 0){     //当前时间小于中餐开始时间
				 isBetween = true;
				 dBefore = lunchBefore;
				 dAfter = lunchAfter;
			 }
			  
			 if(curDate.compareTo(lunchBefore) >= 0 && curDate.compareTo(lunchAfter) < 0){
				 dBefore = curDate;
				 dAfter = lunchAfter;
			 }
			  
			 // Dinner is considered only when no lunch window applies, that is, when now is at or
			 // after the end of lunch.
			 if(dBefore == null ){
				 Date dinnerBefore = DateHelper.strToDateLong(String.format("%d-%d-%d %s:%s:00", nowCalendar.get(Calendar.YEAR),nowCalendar.get(Calendar.MONTH)+1,nowCalendar.get(Calendar.DATE) ,mShop.getDinnerStartTime().substring(0, 2),mShop.getDinnerStartTime().substring(2, 4)));
				 if(curDate.compareTo(dinnerBefore) < 0){
					 isBetween = true;
					 dBefore = dinnerBefore;
					 dAfter = dinnerAfter;
				 }
					 
				 if(curDate.compareTo(dinnerBefore) >= 0 && curDate.compareTo(dinnerAfter) < 0){
					 dBefore = curDate;
					 dAfter = dinnerAfter;
				 }
			 }
			 
			 // At or after the end of dinner no window remains, so only the message is returned.
			 if(dBefore == null || dAfter == null)
				 errorText = "啊哦，已超过外卖时间点";
				
		 else
		 {
				this.sDate = dBefore;
				this.eDate = dAfter;
				this.isBefore = isBetween;
				initTimes();
		 }

		}
		return errorText;
	}
	
	/**
	 * This recomputes sDate, eDate and the slots from the new shop's hours.
	 */
	public void initShop(Shop shop) {
		mShop = shop;
		ExameTime();
		// Before onCreate the picker is null, and onCreate will then load the new list itself.
		if(mPickerView != null && list != null && list.size() > 0){
			mPickerView.setData(list);
			mPickerView.setSelected(list.get(0));
		}
	}
	
	
	/**如果第一个不点击，默认返回第一个时间段**/
	public String getDefault(){
		return  timeText;
	}
	
	/**
	 * Left-pads the hour and minute to two digits, e.g. (9, 5) gives 09:05.
	 */
	private String timeFormat(int hour,int minute){
		return String.format("%s:%s", (hour+"").length() < 2 ? "0"+hour : ""+hour,(minute+"").length() < 2 ? "0"+minute : ""+minute);
	}
}
