/*
 * Builds one full-screen detail page per dish in a GeneralViewPager, with image, name, price,
 * scrollable description and a quantity control. Quantities come from the caller's LongSparseArray
 * of ShopOrder keyed by dish id. The adapter only reads that map; select, add and subtract taps go
 * to OnShopOrderChangeListener with the dish id, and the page's own count text is updated at once.
 * Each page is registered with the pager through setObjectForPosition, and destroyItem and
 * updateDishDetail find pages again through findViewFromObject. Closing a page hides the whole
 * pager rather than removing anything.
 */
package com.obreto.netops.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.PagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.model.Dish;
import com.obreto.netops.app.model.DishList;
import com.obreto.netops.app.model.ShopOrder;
import com.obreto.netops.app.widget.GeneralViewPager;
import com.obreto.netops.app.widget.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DishDetailPagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private DishList dishList;
	private Context mContext;
	/**
	 * Shared with the caller and keyed by dish id. It is read to show counts, and its size, the
	 * number of distinct dishes ordered, is checked against the limit of 20.
	 */
	private LongSparseArray<ShopOrder> shopOrderArray;
	private OnShopOrderChangeListener onShopOrderChangeListener;
	/**
	 * Used both to look pages up by position and to hide the whole detail view when a page is
	 * closed.
	 */
	private GeneralViewPager mViewPager;

	private Drawable loadingDrawable;
	private Drawable emptyUriDrawable;
	private Drawable onFailDrawable;

	public void setOnShopOrderChangeListener(
			OnShopOrderChangeListener onShopOrderChangeListener) {
		this.onShopOrderChangeListener = onShopOrderChangeListener;
	}

	public DishDetailPagerAdapter(Context context, DishList dishList,
			LongSparseArray<ShopOrder> shopOrderArray,
			GeneralViewPager mViewPager) {
		this.inflater = LayoutInflater.from(context);
		this.dishList = dishList;
		this.mContext = context;
		this.shopOrderArray = shopOrderArray;
		this.mViewPager = mViewPager;

		// The three placeholders are rounded once, with radius 6, and reused for every image load
		// on every page.
		this.loadingDrawable = AppUtilsHelper.toRoundCorner(this.mContext,
				R.drawable.loading_img, 6);
		this.emptyUriDrawable = AppUtilsHelper.toRoundCorner(this.mContext,
				R.drawable.default_img, 6);
		this.onFailDrawable = AppUtilsHelper.toRoundCorner(this.mContext,
				R.drawable.failed_img, 6);
	}

	public void setDishList(DishList dishList) {
		this.dishList = dishList;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so instantiateItem is not asked for any.
		return dishList != null ? dishList.Length() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages may sit inside an OutlineContainer, so the key object, which is the inflated page
		// view itself, is compared with the container's first child.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == object;
		} else {
			return view == object;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view the pager has registered for this position, not the object passed in.
		container.removeView(mViewPager.findViewFromObject(position));
	}

	/**
	 * Refreshes the count and the select or add-and-subtract controls of a page that already
	 * exists, after its order changed elsewhere. Nothing happens if no page is found. For example,
	 * a count of 0 shows the select button, and a count of 2 shows the add-and-subtract row with
	 * "2".
	 */
	public void updateDishDetail(int position, Dish dish) {
		View v = mViewPager.findViewFromObject(position);
		if (v != null) {
			TextView dishNumView = (TextView) v
					.findViewById(R.id.dish_detail_num_textview);
			// A dish with no entry in the map counts as zero.
			ShopOrder shopOrder = this.shopOrderArray.get(dish.getId());
			int num = 0;
			if (shopOrder != null) {
				num = shopOrder.getNum();
			}
			dishNumView.setText(String.valueOf(num));
			LinearLayout dishAddSubLinearLayout = (LinearLayout) v
					.findViewById(R.id.dish_detail_add_sub_linearlayout);
			LinearLayout dishSelectLinearLayout = (LinearLayout) v
					.findViewById(R.id.dish_detail_select_linearlayout);
			if (num > 0) {
				dishSelectLinearLayout.setVisibility(View.GONE);
				dishAddSubLinearLayout.setVisibility(View.VISIBLE);
			} else {
				dishSelectLinearLayout.setVisibility(View.VISIBLE);
				dishAddSubLinearLayout.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// If the list or the dish is null, no page is added and null is returned as the key.
		View view = null;
		if (this.dishList != null) {
			// Wraps any position into the list. With a length of 5, position 7 gives 2, and
			// position -2 gives -2 % 5 = -2, then plus 5 gives 3.
			int dishIndex = position % this.dishList.Length();
			if (dishIndex < 0) {
				dishIndex = dishIndex + this.dishList.Length();
			}
			int num = 0;
			final Dish dish = this.dishList.getByPos(dishIndex);
			if (dish != null) {
				final ShopOrder shopOrder = this.shopOrderArray.get(dish
						.getId());
				if (shopOrder != null) {
					num = shopOrder.getNum();
				}

				view = this.inflater.inflate(R.layout.dish_detail_content, null);

				final LinearLayout contentLayout = (LinearLayout) view
						.findViewById(R.id.dish_detail_content_linearlayout);
				final TextView dishDetailBgView = (TextView) view
						.findViewById(R.id.dish_detail_bg_textview);
				final ImageView dishImageView = (ImageView) view
						.findViewById(R.id.dish_detail_image_imageview);
				Button closeButton = (Button) view
						.findViewById(R.id.dish_detail_close_button);
				TextView dishNameView = (TextView) view
						.findViewById(R.id.dish_detail_name_textview);
				TextView dishPriceView = (TextView) view
						.findViewById(R.id.dish_detail_price_textview);
				LinearLayout dishAddSubLinearLayout = (LinearLayout) view
						.findViewById(R.id.dish_detail_add_sub_linearlayout);
				Button subButton = (Button) view
						.findViewById(R.id.dish_detail_sub_button);
				Button addButton = (Button) view
						.findViewById(R.id.dish_detail_add_button);
				final TextView dishNumView = (TextView) view
						.findViewById(R.id.dish_detail_num_textview);
				final LinearLayout dishSelectLinearLayout = (LinearLayout) view
						.findViewById(R.id.dish_detail_select_linearlayout);
				Button selectButton = (Button) view
						.findViewById(R.id.dish_detail_select_button);
				LinearLayout memoLayout = (LinearLayout) view
						.findViewById(R.id.dish_detail_memo_linearlayout);
				TextView dishMemoView = (TextView) view
						.findViewById(R.id.dish_detail_memo_textview);
				dishMemoView.setMovementMethod(ScrollingMovementMethod
						.getInstance());

				// These three listeners consume every touch on the image, content and memo views,
				// so those events go no further.
				dishImageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				contentLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				memoLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				// Tapping the background hides the whole pager, the same as the close button.
				dishDetailBgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setVisibility(View.GONE);
					}
				});

				setViewImage(dishImageView, dish.getPicPath());
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setVisibility(View.GONE);
					}
				});
				dishNameView.setText(dish.getName());
				dishPriceView.setText(dish.getPrice().toString());
				dishNumView.setText(String.valueOf(num));
				if (num > 0) {
					dishSelectLinearLayout.setVisibility(View.GONE);
					dishAddSubLinearLayout.setVisibility(View.VISIBLE);
				} else {
					dishSelectLinearLayout.setVisibility(View.VISIBLE);
					dishAddSubLinearLayout.setVisibility(View.GONE);
				}

				// The dish id is stored as the tag, and each click handler parses it back from the
				// tag's string form.
				selectButton.setTag(dish.getId());
				selectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long dishId = Long.valueOf(v.getTag().toString());
						// A dish not yet in the map is refused once the map holds 20 entries, and
						// a toast says the cart is full. A dish already in the map always passes.
						if (shopOrderArray.get(dishId) == null
								&& shopOrderArray.size() >= 20) {
							Toast.makeText(mContext, "购物车已达到上限，您可以分批次购买",
									Toast.LENGTH_SHORT).show();
						} else {
							if (onShopOrderChangeListener != null) {
								onShopOrderChangeListener.onShopOrderChange(
										AddSubDelete.ADD, dishId);
								// The display jumps to 1 and the add-and-subtract row is shown
								// without re-reading the map. When no listener is set, nothing
								// changes.
								dishNumView.setText("1");
								dishSelectLinearLayout
										.setVisibility(View.GONE);
								dishAddSubLinearLayout
										.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				subButton.setTag(dish.getId());
				subButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long dishId = Long.valueOf(v.getTag().toString());
						if (onShopOrderChangeListener != null) {
							// The new count is worked out from the map before the listener is
							// called, so the text does not depend on when the listener updates the
							// map. For example, 1 becomes 0, and the select button comes back.
							ShopOrder shopOrder = shopOrderArray.get(dishId);
							int num = 0;
							if (shopOrder != null) {
								num = shopOrder.getNum();
							}
							num = num - 1;
							onShopOrderChangeListener.onShopOrderChange(
									AddSubDelete.SUB, dishId);
							dishNumView.setText(String.valueOf(num));
							// 数量减到零时恢复选择按钮
							if (num <= 0) {
								dishSelectLinearLayout
										.setVisibility(View.VISIBLE);
								dishAddSubLinearLayout.setVisibility(View.GONE);
							}
						}
					}
				});
				addButton.setTag(dish.getId());
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long dishId = Long.valueOf(v.getTag().toString());
						// This is the same 20-entry limit as the select button.
						if (shopOrderArray.get(dishId) == null
								&& shopOrderArray.size() >= 20) {
							Toast.makeText(mContext, "购物车已达到上限，您可以分批次购买",
									Toast.LENGTH_SHORT).show();
						} else {
							if (onShopOrderChangeListener != null) {
								ShopOrder shopOrder = shopOrderArray
										.get(dishId);
								int num = 0;
								if (shopOrder != null) {
									num = shopOrder.getNum();
								}
								// The count is read before the listener call and shown plus one.
								// For example, 3 is shown as 4.
								num = num + 1;
								onShopOrderChangeListener.onShopOrderChange(
										AddSubDelete.ADD, dishId);
								dishNumView.setText(String.valueOf(num));
							}
						}
					}
				});
				dishMemoView.setText(dish.getDescription());

				container.addView(view);
				// Registers the page under the wrapped dish index, which findViewFromObject later
				// uses.
				mViewPager.setObjectForPosition(view, dishIndex);
			}
		}
		return view;
	}

	/**
	 * Builds new options on each call: disk cache only, RGB_565, reset before loading, honoring
	 * EXIF, with corners rounded at 18.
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
				.displayer(new RoundedBitmapDisplayer(18)).build();
		ImageLoader.getInstance().displayImage(value, v, options);
		// Empties the loader's entire memory cache after each request is started.
		ImageLoader.getInstance().clearMemoryCache();
	}
}
