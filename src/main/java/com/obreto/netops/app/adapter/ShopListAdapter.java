/*
 * Binds a list of Shop entries to rows inflated from list_item_shop, caching each row's child
 * views in a ViewHolder stored as the row's tag. Each bind fills in the shop image (loaded through
 * Universal Image Loader with rounded placeholders), the name, a cash-on-delivery badge, up to
 * three tags with dot separators, fee and distance text, and any promotions joined into one line.
 * Data comes in through setShopList (replace), pullDownRefreshData (clear and refill) or
 * pullUpRefreshData (append, skipping ids already present). hasNext compares the loaded row count
 * against totalCount, which is set separately. None of these methods calls notifyDataSetChanged,
 * so the caller must refresh the list itself.
 */
package com.obreto.netops.app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.interfaces.AutoRefreshData;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopList;
import com.obreto.netops.app.model.ShopPromotion;
import com.obreto.netops.app.widget.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Set as the shopIsCod background for cash-on-delivery shops; dotDivider is the background for
	 * the two dot views between tags.
	 */
	private Drawable daofuDrawable = null;
	private Drawable dotDivider = null;
	private List<Shop> shopList;
	private CustomListView mListView;
	private AutoRefreshData callBack;
	private int totalCount = 0;
	private ConstantHelper.RepastType repastType;
	/**
	 * The three placeholders are built once here, so each image load reuses them instead of
	 * rebuilding rounded drawables on every bind.
	 */
	private Drawable loadingDrawable;
	private Drawable emptyUriDrawable;
	private Drawable onFailDrawable;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ShopListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// On API 21 and later the two-argument getDrawable is called with a null theme; older
		// devices use the single-argument overload.
		if (AppContext.API_21()) {
			daofuDrawable = this.context.getResources().getDrawable(R.drawable.daofu, null);
			dotDivider = this.context.getResources().getDrawable(R.drawable.dot_divider, null);
		} else {
			daofuDrawable = this.context.getResources().getDrawable(R.drawable.daofu);
			dotDivider = this.context.getResources().getDrawable(R.drawable.dot_divider);
		}

		// A corner radius of 24 matches the RoundedBitmapDisplayer(24) in setViewImage, so the
		// placeholders and the loaded image have the same shape.
		loadingDrawable = AppUtilsHelper.toRoundCorner(this.context, R.drawable.loading_img, 24);
		emptyUriDrawable = AppUtilsHelper.toRoundCorner(this.context, R.drawable.default_img, 24);
		onFailDrawable = AppUtilsHelper.toRoundCorner(this.context, R.drawable.failed_img, 24);

	}

	/**
	 * When this is PickUp, the cash-on-delivery badge is hidden; a null value counts as not
	 * pick-up.
	 */
	public void setRepastType(ConstantHelper.RepastType repastType) {
		this.repastType = repastType;
	}

	public void setAutoRefreshData(AutoRefreshData callBack) {
		this.callBack = callBack;
	}

	public void setListView(CustomListView listView) {
		this.mListView = listView;
	}

	/**
	 * Stores whatever getShopList returns, and a null ShopList empties the adapter;
	 * pullDownRefreshData later clears and refills that same stored list in place.
	 */
	public void setShopList(ShopList list) {
		if (list != null) {
			shopList = list.getShopList();
		} else {
			shopList = null;
		}
	}

	/*
	 * 获取List Size (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// With no list set, the adapter reports zero rows.
		return shopList != null ? shopList.size() : 0;
	}

	/*
	 * 获取某一项Item的值 (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return shopList != null ? shopList.get(position) : null;
	}

	/*
	 * 获取某一项的ID (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow a shop if the list is reordered.
		return position;
	}

	/*
	 * 获取列表项的View (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHoler = null;
		// A new row is inflated and its children cached in a ViewHolder; a recycled row gets its
		// holder back from the tag. Every view below is set again on each bind, because a recycled
		// row still shows the previous shop's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_shop, null);
			viewHoler = new ViewHolder();
			viewHoler.shopImage = (ImageView) convertView.findViewById(R.id.shop_image_imageview);
			viewHoler.shopName = (TextView) convertView.findViewById(R.id.shop_name_textview);
			viewHoler.shopIsCod = (TextView) convertView.findViewById(R.id.shop_iscod_textview);
			viewHoler.tag0 = (TextView) convertView.findViewById(R.id.shop_tag0_textview);
			viewHoler.tag1 = (TextView) convertView.findViewById(R.id.shop_tag1_textview);
			viewHoler.tag2 = (TextView) convertView.findViewById(R.id.shop_tag2_textview);
			viewHoler.dot1 = (ImageView) convertView.findViewById(R.id.shop_tag_dot1_textview);
			viewHoler.dot2 = (ImageView) convertView.findViewById(R.id.shop_tag_dot2_textview);
			viewHoler.sendFeeTextView = (TextView) convertView.findViewById(R.id.shop_sendfee_textview);
			viewHoler.postFeeTextView = (TextView) convertView.findViewById(R.id.shop_postfee_textview);
			viewHoler.distanceTextView = (TextView) convertView.findViewById(R.id.shop_distance_textview);
			viewHoler.promReduceLayout = (LinearLayout) convertView.findViewById(R.id.prom_reduce_layout);
			viewHoler.reduceInfoTextView = (TextView) convertView.findViewById(R.id.reduce_info);
			viewHoler.spaceView = (View) convertView.findViewById(R.id.space_view);
			viewHoler.dividerView = convertView.findViewById(R.id.shoplist_divider);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHolder) convertView.getTag();
		}

		if (shopList != null) {
			Shop shop = shopList.get(position);
			String[] tagArr = shop.getTagEx();
			this.setViewImage(viewHoler.shopImage, shop.getPicPath());
			viewHoler.shopName.setText(shop.getNickName());
			// The badge shows only when getIsCOD() is 1 and the mode is not PickUp; in every other
			// case the background is cleared. The API 16 split exists because setBackground was
			// added in API 16; older devices use setBackgroundDrawable.
			if (shop.getIsCOD() == 1) {
				if (null != repastType && repastType == ConstantHelper.RepastType.PickUp) {
					if (AppContext.API_16()) {
						viewHoler.shopIsCod.setBackground(null);// 自取无配送
					} else {
						viewHoler.shopIsCod.setBackgroundDrawable(null);// 自取无配送
					}
				} else {
					if (AppContext.API_16()) {
						viewHoler.shopIsCod.setBackground(daofuDrawable);
					} else {
						viewHoler.shopIsCod.setBackgroundDrawable(daofuDrawable);
					}
				}
			} else {
				if (AppContext.API_16()) {
					viewHoler.shopIsCod.setBackground(null);
				} else {
					viewHoler.shopIsCod.setBackgroundDrawable(null);
				}
			}

			// The tag count decides how many tag TextViews are filled, and the unused ones are set
			// to "" so a recycled row shows no leftover tags.
			if (tagArr.length == 1) { // 1个标签

				viewHoler.tag0.setText(tagArr[0]);
				viewHoler.tag1.setText("");
				viewHoler.tag2.setText("");
				if (AppContext.API_16()) {
					viewHoler.dot1.setBackground(null);
					viewHoler.dot2.setBackground(null);
				} else {
					viewHoler.dot1.setBackgroundDrawable(null);
					viewHoler.dot2.setBackgroundDrawable(null);
				}
			} else if (tagArr.length == 2) {
				// Example: tags {"A","B"} give tag0 "A", tag1 "B" and an empty tag2, with dot1
				// showing the divider and dot2 cleared.
				viewHoler.tag0.setText(tagArr[0]);
				viewHoler.tag1.setText(tagArr[1]);
				viewHoler.tag2.setText("");
				// 判断有没有第一个点
				if (tagArr[0] != null && tagArr[0] != "") {// 有
					if (AppContext.API_16()) {
						viewHoler.dot1.setBackground(dotDivider);
						viewHoler.dot2.setBackground(null);
					} else {
						viewHoler.dot1.setBackgroundDrawable(dotDivider);
						viewHoler.dot2.setBackgroundDrawable(null);
					}
				}
			} else if (tagArr.length == 3) {
				// With three tags, dot1 and dot2 each get the divider, each checked against the
				// first and second tag respectively.
				viewHoler.tag0.setText(tagArr[0]);
				viewHoler.tag1.setText(tagArr[1]);
				viewHoler.tag2.setText(tagArr[2]);
				// 判断有两个点，那个显示
				if (tagArr[0] != null && tagArr[0] != "") {// 有
					if (AppContext.API_16()) {
						viewHoler.dot1.setBackground(dotDivider);
					} else {
						viewHoler.dot1.setBackgroundDrawable(dotDivider);
					}
				}
				if (tagArr[1] != null && tagArr[1] != "") {// 有
					if (AppContext.API_16()) {
						viewHoler.dot2.setBackground(dotDivider);
					} else {
						viewHoler.dot2.setBackgroundDrawable(dotDivider);
					}
				}
			} else {// 无标签
				// This branch covers zero tags and also more than three: all tag texts are blanked
				// and both dots cleared.
				viewHoler.tag0.setText("");
				viewHoler.tag1.setText("");
				viewHoler.tag2.setText("");
				if (AppContext.API_16()) {
					viewHoler.dot1.setBackground(null);
					viewHoler.dot2.setBackground(null);
				} else {
					viewHoler.dot1.setBackgroundDrawable(null);
					viewHoler.dot2.setBackgroundDrawable(null);
				}
			}

			// The fee is concatenated directly, e.g. 20 gives "20元起送|".
			viewHoler.sendFeeTextView.setText(shop.getSendFee() + "元起送|");
			// Null fee or distance clears the recycled text.
			if (shop.getPostFee() != null) {
				// A positive fee such as 5 shows "配送费5元|"; zero or a negative value shows "免配送费|".
				if (shop.getPostFee() > 0) {
					viewHoler.postFeeTextView.setText("配送费" + shop.getPostFee() + "元|");
				} else {
					viewHoler.postFeeTextView.setText("免配送费|");
				}
			} else {
				viewHoler.postFeeTextView.setText("");
			}
			if (shop.getDistance() != null) {
				// The distance is wrapped as "<" + value + "M", e.g. 300 gives "<300M".
				viewHoler.distanceTextView.setText("<" + shop.getDistance() + "M");
			} else {
				viewHoler.distanceTextView.setText("");
			}

			// Each promotion adds "满X减Y;" and the trailing ";" is then dropped. Example: 30/5 and
			// 50/10 give "满30减5;满50减10". The promotion layout replaces the spacer view; with no
			// promotions the spacer shows instead.
			List<ShopPromotion> proms = shop.getPromotions();
			if (proms != null && proms.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (ShopPromotion promotion : proms) {
					sb.append("满");
					sb.append(promotion.getSatisfyAmount());
					sb.append("减");
					sb.append(promotion.getReduceAmount());
					sb.append(";");
				}
				// Whenever the loop has run, sb holds at least five characters, so this holds for
				// any non-empty list.
				if (sb.length() > 1) {
					sb.deleteCharAt(sb.length() - 1);
					viewHoler.reduceInfoTextView.setText(sb.toString());
					viewHoler.spaceView.setVisibility(View.GONE);
					viewHoler.promReduceLayout.setVisibility(View.VISIBLE);
				}
			} else {
				viewHoler.spaceView.setVisibility(View.VISIBLE);
				viewHoler.promReduceLayout.setVisibility(View.GONE);
			}

			// The last row hides its divider, and every other row shows it again, because a
			// recycled view may have been a last row before.
			if (position == getCount() - 1) {
				viewHoler.dividerView.setVisibility(View.GONE);
			} else {
				viewHoler.dividerView.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}

	/**
	 * 设置店铺图片
	 */
	private void setViewImage(ImageView v, String value) {
		// The options are rebuilt on every call. Memory caching is off and disk caching on.
		// RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT downsamples by
		// whole-number factors. resetViewBeforeLoading blanks a recycled ImageView so the previous
		// shop's picture does not flash.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingDrawable)
				.showImageForEmptyUri(emptyUriDrawable).showImageOnFail(onFailDrawable).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)

				.cacheInMemory(false).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(24)).build();

		// A null or empty path shows the empty-uri placeholder instead of starting a load.
		ImageLoader.getInstance().displayImage(value, v, options);
	}

	/**
	 * Read only by hasNext and getTotalCount; it defaults to 0 until set.
	 */
	public void setTotalCount(int count) {
		this.totalCount = count;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	/**
	 * Example: 20 rows loaded with a total of 45 gives true; a total of 20, or the default 0,
	 * gives false.
	 */
	public boolean hasNext() {
		return (totalCount >= 0) && getCount() < totalCount ? true : false;
	}

	/**
	 * If a list already exists, it is cleared and refilled in place; otherwise a new ArrayList is
	 * made. Null or empty data leaves the adapter with zero rows.
	 */
	public void pullDownRefreshData(ShopList data) {
		if (shopList != null) {
			shopList.clear();
			if (data != null && data.getShopList() != null && data.getShopList().size() > 0) {
				shopList.addAll(data.getShopList());
			}
		} else {
			shopList = new ArrayList<Shop>();
			if (data != null && data.getShopList() != null && data.getShopList().size() > 0) {
				shopList.addAll(data.getShopList());
			}
		}
	}

	/**
	 * Appends each incoming shop whose id is not already present, using a linear scan per shop. A
	 * duplicate within the same batch is also skipped, since its first copy was already added to
	 * shopList: ids {1,2,2} added to {1} give {1,2}.
	 */
	public void pullUpRefreshData(ShopList data) {
		if (shopList == null) {
			shopList = new ArrayList<Shop>();
		}
		if (data != null && data.getShopList() != null) {

			// A ShopList with a null list adds nothing.
			List<Shop> shops = data.getShopList();

			for (Shop shop : shops) {
				long id = shop.getId();
				boolean isExist = false;
				for (int i = 0; i < shopList.size(); i++) {

					if (shopList.get(i).getId() == id) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					shopList.add(shop);
				}
			}
		}
	}

	/**
	 * Returns the adapter's own list, so a caller's changes to it change what the adapter shows.
	 */
	public List<Shop> getTotalData() {
		return this.shopList;
	}

	/*
	 * 定义ViewHolder
	 */
	private class ViewHolder {
		public ImageView shopImage;
		public TextView shopName, shopIsCod;
		public TextView tag0, tag1, tag2;
		public ImageView dot1, dot2;
		public TextView sendFeeTextView;
		public TextView postFeeTextView;
		public TextView reduceInfoTextView;
		public TextView distanceTextView;
		public LinearLayout promReduceLayout;
		public View spaceView;
		public View dividerView;
	}

}
