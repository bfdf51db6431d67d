/*
 * Feeds a list of AppPoiInfo entries to a ListView, showing each entry's name and address. The
 * type given at construction picks one of two row layouts: 0 shows the plain layout, and any other
 * value shows the history layout. Rows are recycled through an ItemView holder that is stored as
 * the row view's tag.
 */
package com.obreto.netops.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.model.AppPoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示poiinfo信息.
 */
public class BaiduSearchPoinInfoAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<AppPoiInfo> data;
    /**
     * Fixed at construction; getView reads it for every row to pick the visible layout.
     */
    private int type;

    public BaiduSearchPoinInfoAdapter(Context context, int type) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.data = new ArrayList<AppPoiInfo>();
        this.type = type;
    }

    /**
     * A null list is ignored and the current list is kept. A non-null list is held by reference,
     * not copied, so later changes made by the caller show through. This method does not call
     * notifyDataSetChanged.
     */
    public void setData(List<AppPoiInfo> data) {
        if (data != null) {
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle; its six child views are
        // looked up once and cached in the ItemView tag.
        ItemView itemView = null;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.baidu_search_listview_item, null);
            itemView = new ItemView();
            itemView.mLayout = (LinearLayout) convertView
                    .findViewById(R.id.baidu_search_listview_item_layout);
            itemView.nameTextView = (TextView) convertView
                    .findViewById(R.id.baidu_search_listview_item_name);
            itemView.addressTextView = (TextView) convertView
                    .findViewById(R.id.baidu_search_listview_item_address);
            itemView.mHistoryLayout = (LinearLayout) convertView
                    .findViewById(R.id.baidu_search_listview_item_history_layout);
            itemView.nameHistoryTextView = (TextView) convertView
                    .findViewById(R.id.baidu_search_listview_item_history_name);
            itemView.addressHistoryTextView = (TextView) convertView
                    .findViewById(R.id.baidu_search_listview_item_history_address);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        //根据type选择使用哪个布局
        if (type == 0) {
            // Both layouts live in every row, so exactly one is shown and the other hidden. A
            // recycled row may have shown the other layout before.
            itemView.mLayout.setVisibility(View.VISIBLE);
            itemView.mHistoryLayout.setVisibility(View.GONE);
        } else {
            itemView.mHistoryLayout.setVisibility(View.VISIBLE);
            itemView.mLayout.setVisibility(View.GONE);
        }
        // Both layouts are filled whatever the type, so only visibility decides which one the user
        // sees. The position tag on each name view lets code holding that view recover the row
        // index.
        itemView.nameTextView.setText(data.get(position).getName());
        itemView.nameTextView.setTag(position);
        itemView.addressTextView.setText(data.get(position).getAddress());
        itemView.nameHistoryTextView.setText(data.get(position).getName());
        itemView.nameHistoryTextView.setTag(position);
        itemView.addressHistoryTextView.setText(data.get(position).getAddress());
        return convertView;
    }

    /**
     * Caches the child views of one row so getView can skip findViewById on recycled rows.
     */
    private class ItemView {

        TextView nameTextView;
        TextView addressTextView;
        LinearLayout mLayout;

        TextView nameHistoryTextView;
        TextView addressHistoryTextView;
        LinearLayout mHistoryLayout;
    }

}
