/*
 * Binds each dish in a DishList to a row in a sticky-header list, grouped under category headers,
 * and maps positions to sections for fast scrolling. Each row shows the image, name, hot-level and
 * recommend icons, monthly sales, price, and the quantity held in the caller's ShopOrder map. Add
 * and subtract taps are only passed to OnShopOrderChangeListener with the dish id, and the row
 * does not change itself. The caller refreshes it through updateItem, which rebinds the one
 * visible row in place. mSectionIndices holds the first position of each section, in parallel with
 * mSectionHeaders, and all three section lookups read it as ascending.
 */
package com.obreto.netops.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.model.Dish;
import com.obreto.netops.app.model.DishList;
import com.obreto.netops.app.model.ShopOrder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.WrapperView;

@SuppressLint("ClickableViewAccessibility")
public class DishListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	private LayoutInflater inflater;
	private DishList dishList;
	private Context context;
	private LongSparseArray<ShopOrder> shopOrderArray;
	private OnShopOrderChangeListener onShopOrderChangeListener;
	/**
	 * Section titles, indexed the same way as mSectionIndices.
	 */
	private String[] mSectionHeaders;
	/**
	 * First list position of each section, for example [0, 4, 9] for three sections.
	 */
	private int[] mSectionIndices;

	private Drawable loadingDrawable;
	private Drawable emptyUriDrawable;
	private Drawable onFailDrawable;

	public void setOnShopOrderChangeListener(
			OnShopOrderChangeListener onShopOrderChangeListener) {
		this.onShopOrderChangeListener = onShopOrderChangeListener;
	}

	public DishListAdapter(Context context, DishList dishList,
			LongSparseArray<ShopOrder> shopOrderArray, int[] mSectionIndices,
			String[] mSectionHeaders) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dishList = dishList;
		this.shopOrderArray = shopOrderArray;
		this.mSectionIndices = mSectionIndices;
		this.mSectionHeaders = mSectionHeaders;

		// Placeholders are rounded with radius 24, to match the displayer in setViewImage.
		this.loadingDrawable = AppUtilsHelper.toRoundCorner(this.context,
				R.drawable.loading_img, 24);
		this.emptyUriDrawable = AppUtilsHelper.toRoundCorner(this.context,
				R.drawable.default_img, 24);
		this.onFailDrawable = AppUtilsHelper.toRoundCorner(this.context,
				R.drawable.failed_img, 24);
	}

	@Override
	public int getCount() {
		return this.dishList != null ? this.dishList.Length() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.dishList != null ? this.dishList.getByPos(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position itself, not the dish id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With a null list, convertView is returned as given and may be null.
		if (this.dishList != null) {
			Dish dish = this.dishList.getByPos(position);
			ViewHolder holder = null;
			ShopOrder shopOrder = this.shopOrderArray.get(dish.getId());
			// A new row is inflated and its looked-up views are stored in a ViewHolder tag. A
			// recycled row reuses that holder.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.list_item_dish,
						parent, false);
				holder = new ViewHolder();
				holder.dishImage = (ImageView) convertView
						.findViewById(R.id.dish_image_imageview);
				holder.dishName = (TextView) convertView
						.findViewById(R.id.dish_name_textview);
				holder.dishHotLevel = (ImageView) convertView
						.findViewById(R.id.dish_hotlevel_textview);
				holder.dishHotLevel2 = (ImageView) convertView
						.findViewById(R.id.dish_hotlevel2_textview);
				holder.dishHotLevel3 = (ImageView) convertView
						.findViewById(R.id.dish_hotlevel3_textview);
				holder.dishRecommendType = (ImageView) convertView
						.findViewById(R.id.dish_recommendtype_textview);
				holder.dishRecommendType2 = (ImageView) convertView
						.findViewById(R.id.dish_recommendtype2_textview);
				holder.dishSoldCount = (TextView) convertView
						.findViewById(R.id.dish_sold_count_textview);
				holder.dishPrice = (TextView) convertView
						.findViewById(R.id.dish_price_textview);
				holder.subButton = (Button) convertView
						.findViewById(R.id.sub_button);
				holder.addButton = (Button) convertView
						.findViewById(R.id.add_button);
				holder.dishQty = (TextView) convertView
						.findViewById(R.id.dish_qty_textview);
				holder.subButtonLayout = (LinearLayout) convertView
						.findViewById(R.id.sub_button_layout);
				holder.addButtonLayout = (LinearLayout) convertView
						.findViewById(R.id.add_button_layout);
				holder.dishQtyLayout = (LinearLayout) convertView
						.findViewById(R.id.dish_qty_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置数据
			setViewImage(holder.dishImage, dish.getPicPath());
			holder.dishName.setText(dish.getName());
			// Levels 1 to 3 show exactly one icon, and any other value shows none. Every branch
			// sets all three icons, because a recycled row keeps its old visibility.
			if (dish.getHotLevel() == 1) {
				// 设置喜好度
				holder.dishHotLevel.setVisibility(View.VISIBLE);
				holder.dishHotLevel2.setVisibility(View.GONE);
				holder.dishHotLevel3.setVisibility(View.GONE);
			} else if (dish.getHotLevel() == 2) {
				// 设置喜好度
				holder.dishHotLevel.setVisibility(View.GONE);
				holder.dishHotLevel2.setVisibility(View.VISIBLE);
				holder.dishHotLevel3.setVisibility(View.GONE);
			} else if (dish.getHotLevel() == 3) {
				// 设置喜好度
				holder.dishHotLevel.setVisibility(View.GONE);
				holder.dishHotLevel2.setVisibility(View.GONE);
				holder.dishHotLevel3.setVisibility(View.VISIBLE);
			} else {
				holder.dishHotLevel.setVisibility(View.GONE);
				holder.dishHotLevel2.setVisibility(View.GONE);
				holder.dishHotLevel3.setVisibility(View.GONE);
			}
			// Types 1 and 2 each show their own icon, and any other value hides both.
			if (dish.getRecommendType() == 1) {
				// 设置推荐类型
				holder.dishRecommendType.setVisibility(View.VISIBLE);
				holder.dishRecommendType2.setVisibility(View.GONE);
			} else if (dish.getRecommendType() == 2) {
				// 设置推荐类型
				holder.dishRecommendType.setVisibility(View.GONE);
				holder.dishRecommendType2.setVisibility(View.VISIBLE);
			} else {
				// 设置推荐类型
				holder.dishRecommendType.setVisibility(View.GONE);
				holder.dishRecommendType2.setVisibility(View.GONE);
			}

			// Touches in this layout that the button does not take are consumed here and do not
			// reach the list row. The same holds for the add and quantity layouts below.
			holder.subButtonLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// The tags are rewritten on every bind, so a recycled row reports its current dish.
			holder.subButton.setTag(dish.getId());
			holder.subButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long dishId = Long.valueOf(v.getTag().toString());
					if (DishListAdapter.this.onShopOrderChangeListener != null) {
						DishListAdapter.this.onShopOrderChangeListener
								.onShopOrderChange(AddSubDelete.SUB, dishId);
					}
				}
			});

			holder.addButtonLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			holder.addButton.setTag(dish.getId());
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long dishId = Long.valueOf(v.getTag().toString());
					if (DishListAdapter.this.onShopOrderChangeListener != null) {
						DishListAdapter.this.onShopOrderChangeListener
								.onShopOrderChange(AddSubDelete.ADD, dishId);
					}
				}
			});

			holder.dishQtyLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// Sales read as "月售N份" and price as the value followed by "元".
			holder.dishSoldCount.setText("月售" + dish.getSoldCount() + "份");
			holder.dishPrice.setText(dish.getPrice() + "元");
			int qty = 0;
			if (shopOrder != null) {
				qty = shopOrder.getNum();
			}
			holder.dishQty.setText(String.valueOf(qty));
			// With a quantity of 0, the subtract button and count become INVISIBLE rather than
			// GONE. They keep their space, so the add button does not move.
			if (qty > 0) {
				holder.subButton.setVisibility(View.VISIBLE);
				holder.dishQty.setVisibility(View.VISIBLE);
			} else {
				holder.subButton.setVisibility(View.INVISIBLE);
				holder.dishQty.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	class HeaderViewHolder {
		TextView text;
	}

	private class ViewHolder {
		public ImageView dishImage;
		public TextView dishName;
		public ImageView dishHotLevel;
		public ImageView dishHotLevel2;
		public ImageView dishHotLevel3;
		public ImageView dishRecommendType;
		public ImageView dishRecommendType2;
		public TextView dishSoldCount;
		public TextView dishPrice;
		public Button subButton;
		public Button addButton;
		public TextView dishQty;
		public LinearLayout subButtonLayout;
		public LinearLayout addButtonLayout;
		public LinearLayout dishQtyLayout;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the dish's category id, so rows with the same category share one sticky
		// header. Null dishes give 0.
		return this.dishList != null
				&& this.dishList.getByPos(position) != null ? this.dishList
				.getByPos(position).getCategoryId() : 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.dish_category_header,
					parent, false);
			holder.text = (TextView) convertView
					.findViewById(R.id.dish_category_header_info);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// The section is found from the position, and the title is set only when the index is
		// inside mSectionHeaders.
		int index = this.findIndex(position);
		if (index != -1 && mSectionHeaders.length > index) {
			holder.text.setText(mSectionHeaders[index]);
		}
		return convertView;
	}

	/**
	 * Counts how many later section starts the value has reached. With [0, 4, 9], value 6 passes
	 * 4, stops at 9 and returns 1. Value 10 reaches the last index and returns 2. An empty array
	 * returns 0.
	 */
	private int findIndex(int value) {
		int j = 0;
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (i < mSectionIndices.length - 1) {
				if (value >= mSectionIndices[i + 1]) {
					j++;
				} else {
					return j;
				}
			} else {
				return i;
			}
		}
		return j;
	}

	/**
	 * Uses new options on each call: disk cache only, RGB_565, reset before loading, with corners
	 * rounded at 24.
	 */
	public void setViewImage(ImageView v, String value) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(this.loadingDrawable)
				.showImageForEmptyUri(this.emptyUriDrawable)
				.showImageOnFail(this.onFailDrawable)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(24)).build();
		ImageLoader.getInstance().displayImage(value, v, options);
	}

	@Override
	public Object[] getSections() {
		return mSectionHeaders;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// With no sections, position 0 is returned.
		if (mSectionIndices.length == 0) {
			return 0;
		}

		// Out-of-range indexes are clamped. With three sections, index 5 becomes 2, and -1 becomes
		// 0.
		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}

		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start greater than the position. With [0, 4, 9],
		// position 6 stops at 9 and gives 1, position 12 gives 2, and a position below the first
		// start gives -1.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	/**
	 * Scans only the visible rows for the dish id and rebinds the first match in place. Each row
	 * is a WrapperView whose first child is the content view from getView. If the dish is not
	 * visible, nothing changes.
	 */
	public void updateItem(ListView listView, long id) {
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			for (int i = start; i <= last; i++) {
				if (id == ((Dish) listView.getItemAtPosition(i)).getId()) {
					WrapperView v = (WrapperView) listView.getChildAt(i
							- start);
					View contentView=v.getChildAt(0);
					this.getView(i, contentView, listView);
					return;
				}
			}
		}
	}
}
