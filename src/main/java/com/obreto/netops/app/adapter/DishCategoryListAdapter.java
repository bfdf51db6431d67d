/*
 * Lists dish categories with one highlighted row and a badge showing each category's ordered
 * quantity. The selection is kept in a SparseBooleanArray keyed by row position, and
 * setSelectedItem moves it by clearing the previous row. Quantities and row positions come from
 * two LongSparseArrays keyed by category id, which the caller passes in and fills. updateItem uses
 * the position map to redraw one visible row in place without refreshing the whole list.
 */
package com.obreto.netops.app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.model.DishCategory;
import com.obreto.netops.app.model.DishCategoryList;
import com.obreto.netops.app.widget.BadgeView;

/**
 * 菜单类别适配器.
 */
public class DishCategoryListAdapter extends BaseAdapter {

    private DishCategoryList dishCateList;
    private LayoutInflater inflater;
    private Context context;

    /**
     * With isSingle true, selecting a row clears the last selected row. old holds that last
     * position, and a value of -1 skips the clear.
     */
    private boolean isSingle = true;
    private SparseBooleanArray selectedArray;
    private int old = 0;
    /**
     * Category id to ordered quantity; it is read on every getView call, so the caller's updates
     * show on the next redraw.
     */
    private LongSparseArray<Integer> dishCateOrderNumArray;
    /**
     * Category id to row position, used only by updateItem.
     */
    private LongSparseArray<Integer> dishCateIndexArray;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DishCategoryListAdapter(Context context,
            DishCategoryList dishCateList,
            LongSparseArray<Integer> dishCateOrderNumArray,
            LongSparseArray<Integer> dishCateIndexArray) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dishCateList = dishCateList;
        this.dishCateOrderNumArray = dishCateOrderNumArray;
        this.dishCateIndexArray = dishCateIndexArray;
        selectedArray = new SparseBooleanArray();
        // Row 0 starts out selected.
        setSelectedItem(0);
    }

    public void setDishCateList(DishCategoryList dishCateList) {
        this.dishCateList = dishCateList;
    }

    @Override
    public int getCount() {
        // A null category list gives zero rows.
        return dishCateList != null ? dishCateList.Length() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dishCateList.getByPos(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final DishCategory dishCate = dishCateList.getByPos(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_dishcategory,
                    null);
            holder = new ViewHolder();
            holder.selectedBg = (ImageView) convertView
                    .findViewById(R.id.selected_category_bg_imageview);
            holder.dishCateName = (TextView) convertView
                    .findViewById(R.id.dish_category_textview);
            // The badge is attached to the name view once per inflated row and then reused.
            holder.dishCateBadge = new BadgeView(context, holder.dishCateName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.dishCateName.setText(dishCate.getName());

        // A recycled row may carry the previous highlight, so both states are always set.
        if (selectedArray.get(position)) {
            holder.selectedBg.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBg.setVisibility(View.INVISIBLE);
        }
        // The Integer from the map is unboxed, so every category shown must have an entry in
        // dishCateOrderNumArray.
        int qty = dishCateOrderNumArray.get(dishCate.getId());
        holder.dishCateBadge.setText(qty + "");
        holder.dishCateBadge.setBadgePosition(2);
        holder.dishCateBadge.setBadgeMargin(0);
        holder.dishCateBadge.setTextSize(12);
        // The badge text is always refreshed, but the badge is shown only for a positive quantity,
        // so zero or negative values hide it.
        if (qty > 0) {
            holder.dishCateBadge.show();
        } else {
            holder.dishCateBadge.hide();
        }

        return convertView;
    }

    /**
     * Example: selecting 3 when 1 was selected sets position 1 to false and 3 to true, and old
     * becomes 3. The caller must redraw the list for the change to show.
     */
    public void setSelectedItem(int selected) {
        if (isSingle && old != -1) {
            selectedArray.put(old, false);
        }
        selectedArray.put(selected, true);
        old = selected;
    }

    private class ViewHolder {
        public ImageView selectedBg;
        public TextView dishCateName;
        public BadgeView dishCateBadge;
    }

    /**
     * Finds the category's row position and maps it to a child view of the ListView. For example,
     * with first visible position 4 and index 6, child 2 is that row. getView then rebinds the
     * child in place. For an off-screen row, getChildAt gives null, so getView inflates a new view
     * that is not attached. The cateId must be present in dishCateIndexArray, because its value is
     * unboxed.
     */
    public void updateItem(ListView listView, long cateId) {
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int index = dishCateIndexArray.get(cateId);

            View view = listView.getChildAt(index - start);

            getView(index, view, listView);
        }
    }
}
