/*
 * Binds ShopOrderList entries (dish lines) to rows from list_item_shoporder, each row holding both
 * a normal and a selected layout. Which layout shows is decided by expandShowArray, keyed by dish
 * id and supplied by the caller. The delete, minus and plus buttons carry the dish id in their tag
 * and report it, with an AddSubDelete action, to OnShopOrderChangeListener. The adapter never
 * changes the orders itself, so the listener's owner must update the list or array and refresh the
 * view.
 */
package com.obreto.netops.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.model.ShopOrder;
import com.obreto.netops.app.model.ShopOrderList;

public class ShopOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ShopOrderList shopOrders;
	/**
	 * The caller's LongSparseArray reference is kept, so its later changes apply at the next bind;
	 * a dish id missing from it counts as false, which shows the normal layout.
	 */
	private LongSparseArray<Boolean> expandShowArray;
	private OnShopOrderChangeListener onShopOrderChangeListener;

	public void setOnShopOrderChangeListener(OnShopOrderChangeListener onShopOrderChangeListener) {
		this.onShopOrderChangeListener = onShopOrderChangeListener;
	}

	public ShopOrderAdapter(Context context, ShopOrderList shopOrders,
			LongSparseArray<Boolean> expandShowArray) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.shopOrders = shopOrders;
		this.expandShowArray = expandShowArray;
	}

	/**
	 * 设置ShopOrderList
	 */
	public void setShopOrderList(ShopOrderList shopOrders) {
		this.shopOrders = shopOrders;
	}


	/*
	 * 获取List Size (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Row count comes from ShopOrderList.Length(), and rows are fetched with getByPos.
		return shopOrders != null?shopOrders.Length() : 0;
	}

	/*
	 * 获取某一项Item的值 (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return shopOrders != null? shopOrders.getByPos(position) : null;
	}

	/*
	 * 获取某一项的ID (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the row position, not the dish id.
		return position;
	}

	/*
	 * 获取列表项的View (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (shopOrders!= null) {
			ShopOrder shopOrder = shopOrders.getByPos(position);
			if(shopOrder != null){
				ViewHolder viewHoler = null;
				// Holder pattern: a new row caches its views in its tag, and a recycled row reads
				// them back.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_item_shoporder, null);
					viewHoler = new ViewHolder();
					viewHoler.normalLayout = (LinearLayout) convertView.findViewById(R.id.shoporder_normal_linearlayout);				
					viewHoler.selectedLayout = (LinearLayout) convertView.findViewById(R.id.shoporder_selected_linearlayout);
					viewHoler.normalDishNameTextView = (TextView) convertView.findViewById(R.id.shoporder_name_textview);
					viewHoler.normalDishNumTextView = (TextView) convertView.findViewById(R.id.shoporder_num_textview);
					viewHoler.normalDishPriceTextView =(TextView)convertView.findViewById(R.id.shoporder_price_textview);
					viewHoler.selectedDishNameTextView = (TextView) convertView.findViewById(R.id.shoporder_name_selected_textview);
					viewHoler.selectedDishNumTextView = (TextView) convertView.findViewById(R.id.shoporder_num_selected_textview);
					viewHoler.selectedDishPriceTextView =(TextView)convertView.findViewById(R.id.shoporder_price_selected_textview);
					viewHoler.deleteButton =(Button) convertView.findViewById(R.id.delete_button);
					viewHoler.subButton =(Button) convertView.findViewById(R.id.sub_button);
					viewHoler.addButton =(Button) convertView.findViewById(R.id.add_button);
					convertView.setTag(viewHoler);
				} else {
					viewHoler = (ViewHolder) convertView.getTag();
				}

				
				viewHoler.normalDishNameTextView.setText(shopOrder.getDishName());
				// Both layouts get the same text, so switching layouts needs no rebind; e.g. a num
				// of 2 and a price of 18.5 show "2份" and "18.5元".
				viewHoler.normalDishNumTextView.setText(shopOrder.getNum().toString()+"份");
				viewHoler.normalDishPriceTextView.setText(shopOrder.getPrice().toString()+"元");
				
				viewHoler.selectedDishNameTextView.setText(shopOrder.getDishName());
				viewHoler.selectedDishNumTextView.setText(shopOrder.getNum().toString()+"份");
				viewHoler.selectedDishPriceTextView.setText(shopOrder.getPrice().toString()+"元");

				
				/*
				 * 删除点击事件
				 */
				viewHoler.deleteButton.setTag(shopOrder.getDishId());
				viewHoler.deleteButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The tag is turned back into a long through its string form.
						long dishId = Long.valueOf(v.getTag().toString());  //dishId
						// With no listener set, the click is ignored.
						if(onShopOrderChangeListener != null){
							onShopOrderChangeListener.onShopOrderChange(AddSubDelete.DELETE, dishId);
						}
					
					}
				});
				/*
				 * 减号点击事件
				 */
				viewHoler.subButton.setTag(shopOrder.getDishId());
				viewHoler.subButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						long dishId = Long.valueOf(v.getTag().toString());  //dishId
						if(onShopOrderChangeListener != null){
							onShopOrderChangeListener.onShopOrderChange(AddSubDelete.SUB, dishId);
						}
					}
				});
				/*
				 * 加号点击事件
				 */
				viewHoler.addButton.setTag(shopOrder.getDishId());
				viewHoler.addButton.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						long dishId = Long.valueOf(v.getTag().toString());  //dishId
						if(onShopOrderChangeListener != null){
							onShopOrderChangeListener.onShopOrderChange(AddSubDelete.ADD, dishId);
						}
					}
				});


				//根据选中状态设置Layout
				if (expandShowArray.get(shopOrder.getDishId(), false)) {//selected
					viewHoler.normalLayout.setVisibility(View.GONE);
					viewHoler.selectedLayout.setVisibility(View.VISIBLE);			
				} else {//hidden
					viewHoler.normalLayout.setVisibility(View.VISIBLE);
					viewHoler.selectedLayout.setVisibility(View.GONE);
				}
				return convertView;

			}
		}

		return null;
	}
	
	/*
	 * 定义ViewHolder
	 */
	private class ViewHolder {
		public LinearLayout normalLayout,selectedLayout;
		public TextView normalDishNameTextView, normalDishNumTextView,normalDishPriceTextView;
		public TextView selectedDishNameTextView,selectedDishNumTextView, selectedDishPriceTextView;
		public Button deleteButton,subButton,addButton;
	}

}
