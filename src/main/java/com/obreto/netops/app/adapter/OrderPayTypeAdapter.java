/*
 * Shows an order's payment choices as rows with a name, a value and a check mark; the row at
 * mIndex is drawn as checked. Each choice is an OrderPayType holding its PayType and whether it
 * may be selected. A row is chosen by position through recordSelectedPosition or by type through
 * recordSelectItem, and getSelected returns the checked choice. removeItem and addItem change the
 * rows and keep mIndex on the same choice where they can. None of these calls notifies the list
 * view.
 */
package com.obreto.netops.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ApiVersionHelper;
import com.obreto.netops.app.common.ConstantHelper;

import java.util.ArrayList;

public class OrderPayTypeAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;
    private ArrayList<OrderPayType> mList;
    /**
     * Starts at 0, so the first row is checked until another is chosen.
     */
    private int mIndex = 0;

    public OrderPayTypeAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<OrderPayType>();
    }

    /**
     * Replaces all rows but leaves mIndex unchanged, so it may then point at a different choice.
     */
    public void update(ArrayList<OrderPayType> data) {
        mList.clear();
        mList.addAll(data);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null past the end instead of throwing.
        return mList.size() > i ? mList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        PayTypeItem mItemOfAdapter;
        if (convertView == null) {
            mItemOfAdapter = new PayTypeItem();
            convertView = mInflater.inflate(R.layout.fragment_pay_type,
                    parent,false);
            mItemOfAdapter.nameTextView = (TextView) convertView.findViewById(R.id.fragment_pay_type_name_textview);
            mItemOfAdapter.valueTextView = (TextView) convertView.findViewById(R.id.fragment_pay_type_value_textview);
            mItemOfAdapter.stateImageView = (ImageView) convertView.findViewById(R.id.fragment_pay_type_state_imageview);
            convertView.setTag(mItemOfAdapter);
        } else {
            mItemOfAdapter = (PayTypeItem) convertView.getTag();
        }
        mItemOfAdapter.nameTextView.setText(mList.get(i).getName());
        mItemOfAdapter.valueTextView.setText(mList.get(i).getValue());
        mItemOfAdapter.stateImageView.setTag(i);

        if (mIndex == i) {
            // Exceptions while setting the drawable are swallowed, and the image keeps what it
            // had.
            try {
                ApiVersionHelper.setBackgroundDrawable(mContext, mItemOfAdapter.stateImageView, R.drawable.order_confirm_check);
            } catch (Exception e) {
            }
        } else {
            try {
                ApiVersionHelper.setBackgroundDrawable(mContext, mItemOfAdapter.stateImageView, R.drawable.order_confirm_uncheck);
            } catch (Exception e) {
            }
        }
        return convertView;
    }

    /**
     * Moves the check only to a selectable row and reports whether it moved; a disabled row leaves
     * mIndex unchanged and returns false.
     */
    public boolean recordSelectedPosition(int position) {
        boolean isSelectSucceed = false;
        if (mList.get(position).getIsCanSelected()) {
            this.mIndex = position;
            isSelectSucceed = true;
        }
        return isSelectSucceed;
    }

    /**
     * Checks the first row of the given type; with no match, mIndex stays where it was.
     */
    public void recordSelectItem(ConstantHelper.PayType payType) {

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getType().equals(payType)) {
                this.mIndex = i;
                break;
            }
        }
    }

    /**
     * Changes only the first row of the given type and leaves mIndex alone, so a checked row can
     * become unselectable while staying checked.
     */
    public void setPayTypeIsCanSelect(ConstantHelper.PayType payType, boolean isCanSelect) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getType().equals(payType)){
                mList.get(i).setIsCanSelected(isCanSelect);
                break;
            }
        }
    }
    /**
     * Removes only the first matching row; mIndex keeps the selected row, or returns to the first
     * row when the selected row itself is removed.
     */
    public void removeItem(ConstantHelper.PayType payType) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getType().equals(payType)) {
                // With rows A, B and C and C checked (mIndex 2), removing A shifts mIndex to 1,
                // which is still C.
                mList.remove(i);
                if (i < mIndex) {
                    mIndex--;
                } else if (i == mIndex) {
                    mIndex = 0;
                }
                break;
            }
        }
    }
    /**
     * Appends the choice only when no row of the same type exists; t becomes 1 on a match because
     * the loop breaks there.
     */
    public void addItem(OrderPayType orderPayType){
        int t=0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getType().equals(orderPayType.getType())) {
                t++;
                break;
            }
        }
        if(t==0){
            mList.add(orderPayType);
        }
    }

    /**
     * Needs mIndex inside the list, so at least one row must be held.
     */
    public OrderPayType getSelected() {
        return mList.get(mIndex);
    }

    private class PayTypeItem {
        TextView nameTextView;
        TextView valueTextView;
        ImageView stateImageView;
    }
    /**
     * One payment row; both constructors are private, so instances come from builder.
     */
    public static class OrderPayType {
        private String name;
        private String value;
        private boolean isCanSelected;
        private  ConstantHelper.PayType type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean getIsCanSelected() {
            return isCanSelected;
        }

        public void setIsCanSelected(boolean isCanSelected) {
            this.isCanSelected = isCanSelected;
        }

        public ConstantHelper.PayType getType() {
            return type;
        }

        public void setType(ConstantHelper.PayType type) {
            this.type = type;
        }

        private OrderPayType() {
        }

        private OrderPayType(String name, String value, boolean isCanSelected,ConstantHelper.PayType type) {
            this.name = name;
            this.value = value;
            this.isCanSelected = isCanSelected;
            this.type = type;
        }

        public static OrderPayType builder(String name, String value, boolean isCanSelected,ConstantHelper.PayType type) {
            return new OrderPayType(name, value, isCanSelected,type);
        }
    }
}
