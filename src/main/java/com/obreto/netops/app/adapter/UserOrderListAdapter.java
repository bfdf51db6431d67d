/*
 * Backs a ListView of the user's orders, each row showing the order time, shop name and picture,
 * dish description, amount paid and a status label. Data arrives by pull-down refresh, which
 * replaces the list, or pull-up refresh, which appends to it, and dbCount with isCanQuery tells
 * callers whether more pages remain. getView asks the RefreshDataCallBack for more when the list
 * is scrolled near its end. Any exception while binding a row is reported through BaseException
 * instead of being thrown.
 */
package com.obreto.netops.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.RefreshDataCallBack;
import com.obreto.netops.app.model.UserTrade;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("static-access")
public class UserOrderListAdapter extends BaseAdapter {
	private ArrayList<UserTrade> list;
	private LayoutInflater mInfalter;
	private Context mContext;
	private RefreshDataCallBack mRefreshDataCallBack;
	private ListView mListView;
	private Drawable onLoadingDrawable;
	private Drawable onEmptyUriDrawable;
	private Drawable onFailDrawable;
	
	/**
	 * Total number of orders known to the data source; -1 until setDBCount is called.
	 */
	private int dbCount  = -1;
	
	/**
	 * The three placeholder images are rounded once here with radius 24, matching the displayer
	 * used in setViewImage.
	 */
	public UserOrderListAdapter(Context context, RefreshDataCallBack refreshDataCallBack, ListView listview) {
		this.mContext = context;
		mInfalter = LayoutInflater.from(this.mContext);
		this.list = new ArrayList<UserTrade>();
		
		this.mRefreshDataCallBack = refreshDataCallBack;
		this.mListView = listview;
		
		onLoadingDrawable = AppUtilsHelper.toRoundCorner(context, R.drawable.loading_img,24);
		onEmptyUriDrawable = AppUtilsHelper.toRoundCorner(context, R.drawable.default_img,24);
		onFailDrawable = AppUtilsHelper.toRoundCorner(context, R.drawable.failed_img,24);
	}

	/**
	 * Replaces the contents, and null leaves them unchanged. Neither refresh method notifies the
	 * ListView.
	 */
	public void pullDownRefresnData(List<UserTrade> updateData) {
		if (updateData != null) {
			this.list.clear();
			for (int i = 0; i < updateData.size(); i++) {
				list.add(updateData.get(i));
			}
		}
	}
	
	/**
	 * Appends for paging; the argument must not be null.
	 */
	public void pullUpRefreshData(List<UserTrade> updateData) {
		for (int i = 0; i < updateData.size(); i++) {
			list.add(updateData.get(i));
		}
	}
	
	public void setDBCount(int count){
		dbCount = count;
	}

	public int getDBCount(){
		return dbCount;
	}

	/**
	 * True only when the known total exceeds the loaded count, for example 40 known with 20
	 * loaded.
	 */
	public boolean isCanQuery(){
		if(dbCount < 0){
			return false;
		}else if(getCount() < dbCount){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the live list, so changes made by callers alter the adapter's data.
	 */
	public ArrayList<UserTrade> getTotal(){
		return list;
	}
	
	@Override
	public int getCount() {
		int count = list.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderItem oi;
		try {
			if (convertView == null) {
				oi = new OrderItem();
				convertView = mInfalter.inflate(R.layout.fragment_order_list, null);
				oi.createTimeTextView = (TextView) convertView
						.findViewById(R.id.order_list_fragment_ordercreatetime_textview);
				oi.sellerNameTextView = (TextView) convertView
						.findViewById(R.id.order_list_fragment_sellername_textview);
				oi.foodDetailTextView = (TextView) convertView
						.findViewById(R.id.order_list_fragment_fooddetail_textview);
				oi.totalFeeTextView = (TextView) convertView.findViewById(R.id.order_list_fragment_ordertotalfee_textview);
				oi.orderStateButton = (Button) convertView.findViewById(R.id.order_list_fragment_orderstate_button);
				oi.listFengexianLayout = (LinearLayout) convertView.findViewById(R.id.order_list_fragment_fg_linearlayout);
				oi.sellerImageView = (ImageView) convertView.findViewById(R.id.order_list_fragment_seller_imageview);

				convertView.setTag(oi);
			} else {
				oi = (OrderItem) convertView.getTag();
			}
			
			// The divider is hidden under the last row only.
			if (position == getCount()-1 ) {
				oi.listFengexianLayout.setVisibility(View.GONE);
			} else {
				oi.listFengexianLayout.setVisibility(View.VISIBLE);
			}
			setViewImage(oi.sellerImageView, list.get(position).getShopPicPath());
			
			oi.createTimeTextView.setText("下单时间："+DateHelper.dateToStrLong(list.get(position).getCreated()));
			oi.sellerNameTextView.setText(list.get(position).getShopName());
			oi.foodDetailTextView.setText(list.get(position).getdishesDescription());
			oi.totalFeeTextView.setText(list.get(position).getRealPayment().toString()+"元");
			// The status string must name a TradeStatus constant. Otherwise valueOf throws, and
			// the catch below reports it with the row only partly bound.
			oi.orderStateButton.setText(ConstantHelper.TradeStatus.valueOf(list.get(position).getStatus()).getValue());
			oi.sellerNameTextView.setTag(position);

			{
				// Fires only when the last visible position is exactly getCount()-2, for example
				// position 8 of 10 rows.
				int end = mListView.getLastVisiblePosition();
				if ((getCount() > 2) && (end > (getCount() - 3)) && (end < getCount() - 1 ) && (end <= getCount())) {
					mRefreshDataCallBack.refreshData(position);
				}
			}
		} catch (Exception e) {
			// Binding errors are reported under ErrorInfo.KEY_77001, and the row is still
			// returned.
			BaseException.uploadException(ErrorInfo.KEY_77001, e);
		}
		return convertView;
	}

	private class OrderItem {
		TextView createTimeTextView;
		TextView sellerNameTextView;
		TextView foodDetailTextView;
		TextView totalFeeTextView;
		Button orderStateButton;
		LinearLayout listFengexianLayout;
		ImageView sellerImageView;
	}

	/**
	 * Options are rebuilt on each call: memory cache off, disk cache on, RGB_565 bitmaps
	 * downsampled by an integer factor, and corners rounded to 24. The view is reset before
	 * loading so a recycled row does not keep its earlier picture, and a null or empty path shows
	 * the empty-uri placeholder.
	 */
	public void setViewImage(ImageView v, String value) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(onEmptyUriDrawable)
				.showImageOnFail(onFailDrawable)
				.showImageOnLoading(onLoadingDrawable)
				.cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(24))
				.build();

		ImageLoader.getInstance().displayImage(value, v, options);
	} 
}
