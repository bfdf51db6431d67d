/*
 * Lists an order's dishes on the confirm screen, with name, count and price for each. At most one
 * row, at index mIndex, is expanded: it shows the operate layout with clear, add and delete
 * controls while the others show the plain layout. recordSelectedIndex toggles which row that is.
 * Taps on the controls go to the FoodListViewCallBack as a dish plus an operation type. The
 * adapter itself never edits mList, so new data comes in only through UpdateData.
 */
package com.obreto.netops.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.model.ShopOrder;
import com.obreto.netops.app.ui.fragment.OrderConfirmFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmFoolListAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;
    private List<ShopOrder> mList;
    private OrderConfirmFragment.FoodListViewCallBack mCallBack;
    /**
     * Index of the expanded row; -1 means no row is expanded.
     */
    private int mIndex = -1;

    public OrderConfirmFoolListAdapter(Context context, OrderConfirmFragment.FoodListViewCallBack callBack) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
        mCallBack = callBack;
    }

    /**
     * Replaces all rows with data's items; observers are not notified here.
     */
    public void UpdateData(List<ShopOrder> data) {
        mList.clear();
        mList.addAll(data);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ItemOfAdapter itemOfAdapter;
        if (convertView == null) {
            itemOfAdapter = new ItemOfAdapter();
            convertView = mInflater.inflate(R.layout.fragment_order_confirm_food_list,
                    null);
            itemOfAdapter.operateLayout = (RelativeLayout) convertView.findViewById(R.id.order_confirm_food_list_operate_dish_linearlayout);
            itemOfAdapter.foodName = (TextView) convertView.findViewById(R.id.order_confirm_food_list_name_textview);
            itemOfAdapter.foodNum = (TextView) convertView.findViewById(R.id.order_confirm_food_list_num_textview);
            itemOfAdapter.foodPrice = (TextView) convertView.findViewById(R.id.order_confirm_food_list_money_textview);

            itemOfAdapter.icoLayout = (RelativeLayout) convertView.findViewById(R.id.order_confirm_food_list_operate_ico_linearlayout);
            itemOfAdapter.clear = (LinearLayout) convertView.findViewById(R.id.order_confirm_food_list_clear_imagebutton);
            itemOfAdapter.add = (LinearLayout) convertView.findViewById(R.id.order_confirm_food_list_add_imagebutton);
            itemOfAdapter.delete = (LinearLayout) convertView.findViewById(R.id.order_confirm_food_list_delete_imagebutton);

            itemOfAdapter.noOperateLayout = (RelativeLayout) convertView.findViewById(R.id.order_confirm_food_list_no_operate_linearlayout);
            itemOfAdapter.foodName2 = (TextView) convertView.findViewById(R.id.order_confirm_food_list_no_operate_name_textview);
            itemOfAdapter.foodNum2 = (TextView) convertView.findViewById(R.id.order_confirm_food_list_no_operate_num_textview);
            itemOfAdapter.foodPrice2 = (TextView) convertView.findViewById(R.id.order_confirm_food_list_no_operate_money_textview);
            itemOfAdapter.fgView=convertView.findViewById(R.id.order_confirm_food_list_fg_view);
            convertView.setTag(itemOfAdapter);
        } else {
            itemOfAdapter = (ItemOfAdapter) convertView.getTag();
        }
        // The divider view is hidden only on the last row, and it is set both ways because rows
        // are recycled.
        if(i==getCount()-1){
            itemOfAdapter.fgView.setVisibility(View.GONE);
        }else{
            itemOfAdapter.fgView.setVisibility(View.VISIBLE);
        }
        // Both layouts are filled with the same name, count and price below, so switching forms
        // only changes visibility.
        if (i == mIndex) {
            itemOfAdapter.icoLayout.setVisibility(View.VISIBLE);
            itemOfAdapter.operateLayout.setVisibility(View.VISIBLE);
            itemOfAdapter.noOperateLayout.setVisibility(View.GONE);
        } else {
            itemOfAdapter.icoLayout.setVisibility(View.GONE);
            itemOfAdapter.operateLayout.setVisibility(View.GONE);
            itemOfAdapter.noOperateLayout.setVisibility(View.VISIBLE);
        }
        itemOfAdapter.foodName.setText(mList.get(i).getDishName());
        itemOfAdapter.foodNum.setText(String.format("X    %d", mList.get(i).getNum()));
        itemOfAdapter.foodPrice.setText(mList.get(i).getPrice()+"元");
        itemOfAdapter.foodName2.setText(mList.get(i).getDishName());
        itemOfAdapter.foodNum2.setText(String.format("X    %d", mList.get(i).getNum()));
        itemOfAdapter.foodPrice2.setText(mList.get(i).getPrice()+"元");

        // The position is stored on each control and read back on click, so a recycled row reports
        // the dish it now shows and not the one it was built for.
        itemOfAdapter.clear.setTag(i);
        itemOfAdapter.add.setTag(i);
        itemOfAdapter.delete.setTag(i);

        // Listeners are replaced on every bind, and each looks up its dish in mList at click time.
        itemOfAdapter.clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int p = Integer.parseInt(v.getTag().toString());
                ShopOrder sOrder = mList.get(p);
                mCallBack.changeDish(sOrder, OrderConfirmFragment.DishOperateType.CLEAR);

            }
        });
        itemOfAdapter.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = Integer.parseInt(v.getTag().toString());
                ShopOrder sOrder = mList.get(p);
                mCallBack.changeDish(sOrder, OrderConfirmFragment.DishOperateType.ADD);
            }
        });
        itemOfAdapter.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = Integer.parseInt(v.getTag().toString());
                ShopOrder sOrder = mList.get(p);

                // Decrementing a dish whose count is 1 is sent as CLEAR: a count of 3 gives
                // DELETE, a count of 1 gives CLEAR, so this control never sends DELETE for a count
                // of 1 or less.
                if((sOrder.getNum()-1)>0){
                    mCallBack.changeDish(sOrder, OrderConfirmFragment.DishOperateType.DELETE);
                }else{
                    mCallBack.changeDish(sOrder, OrderConfirmFragment.DishOperateType.CLEAR);
                }

            }
        });

        return convertView;
    }

    private class ItemOfAdapter {
        RelativeLayout operateLayout;
        TextView foodName;
        TextView foodNum;
        TextView foodPrice;

        RelativeLayout icoLayout;
        LinearLayout clear;
        LinearLayout add;
        LinearLayout delete;

        RelativeLayout noOperateLayout;
        TextView foodName2;
        TextView foodNum2;
        TextView foodPrice2;
        View fgView;
    }

    /**
     * Toggles the expanded row: with mIndex 2, passing 2 collapses it to -1, while passing 3 moves
     * it to 3.
     */
    public void recordSelectedIndex(int i) {
        mIndex = mIndex == i ? -1 : i;

    }

    /**
     * Returns -1 when no row is expanded.
     */
    public int getLastChecked() {
        return mIndex;
    }
}
