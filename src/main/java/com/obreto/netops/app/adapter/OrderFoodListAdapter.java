/*
 * Shows a read-only list of an order's dishes. Each row gives the dish name, the count written as
 * X followed by the number, and the price followed by the yuan sign. UpdateData replaces the rows.
 * getView binds them through a recycled holder and hides the divider under the last row.
 */
package com.obreto.netops.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.model.ShopOrder;
import com.obreto.netops.app.model.ShopTrade;

import java.util.ArrayList;
import java.util.List;

public class OrderFoodListAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;
    private List<ShopOrder> mList;

    private ShopTrade mShopTrade;


    public OrderFoodListAdapter(Context context, ShopTrade shopTrade) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = new ArrayList<ShopOrder>();
        mShopTrade = shopTrade;
    }

    /**
     * A null list is ignored and the earlier rows stay; observers are not notified here.
     */
    public void UpdateData(List<ShopOrder> data) {
        if (data != null) {
            mList.clear();
            mList.addAll(data);
        }
    }

    @Override
    public int getCount() {
        // Both branches give the list size.
        return mList.size() == 0 ? mList.size() : (mList.size());
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DishItem mDishItem;
        if (convertView == null) {
            mDishItem = new DishItem();
            convertView = mInflater.inflate(R.layout.fragment_order_detail_foodlist,
                    null);
            mDishItem.dishName = (TextView) convertView.findViewById(R.id.order_detail_foodlist_name_textview);
            mDishItem.dishNum = (TextView) convertView.findViewById(R.id.order_detail_foodlist_num_textview);
            mDishItem.dishPrice = (TextView) convertView.findViewById(R.id.order_detail_foodlist_money_textview);
            mDishItem.fgView=convertView.findViewById(R.id.order_detail_foodlist_fg_view);
            convertView.setTag(mDishItem);
        } else {
            mDishItem = (DishItem) convertView.getTag();
        }

        mDishItem.dishName.setText(mList.get(i).getDishName());
        mDishItem.dishNum.setText(String.format("X   %d", mList.get(i).getNum()));
        // Set visible on every bind, so a recycled row always shows its count.
        mDishItem.dishNum.setVisibility(View.VISIBLE);

        mDishItem.dishPrice.setText(mList.get(i).getPrice() + "元");
        // The divider is hidden on the last row and shown on all others, set both ways because
        // rows are recycled.
        if(i==getCount()-1){
            mDishItem.fgView.setVisibility(View.GONE);
        }else{
            mDishItem.fgView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class DishItem {
        TextView dishName;
        TextView dishNum;
        TextView dishPrice;
        View fgView;
    }
}
