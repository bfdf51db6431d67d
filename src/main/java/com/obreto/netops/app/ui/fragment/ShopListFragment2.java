/*
 * Shows a list of shops inside a parent fragment, using a ShopListAdapter created in onCreate and
 * bound to a CustomListView in onCreateView. The owner supplies pages of shops through
 * addShopList, which hands each page to the adapter's pull-down or pull-up method. The owner may
 * also pass a Handler, which receives message 7 whenever the adapter asks for an automatic
 * refresh. Tapping a row records the shop in AppContext and opens DishListActivity with it. The
 * parent scroll view must be set before onCreateView, and setParentHeader only has an effect after
 * it.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.ShopListAdapter;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.interfaces.AutoRefreshData;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopList;
import com.obreto.netops.app.ui.DishListActivity;
import com.obreto.netops.app.widget.CustomListView;
import com.obreto.netops.app.widget.CustomScrollView;
import com.obreto.netops.app.widget.CustomViewPager;

/**
 * 店铺列表页面
 */
public class ShopListFragment2 extends SherlockFragment {
    
    private int listViewHeight;
    private AppContext mAppContext;
    private CustomViewPager parentViewPager;
    private CustomScrollView parentScrollView;
    private CustomListView shopListView;
    private ShopListAdapter shopListAdapter;
    private LinearLayout footView;
    private View emptyView;
    private AutoRefreshShopList autoRefreshCallback;
    /**
     * Target of AutoRefreshShopList; while it is null, refresh requests from the adapter are
     * dropped.
     */
    private Handler callbackHandler;
    
    public ShopListFragment2() {
    
    }
    
    public static ShopListFragment2 newInstance() {
        ShopListFragment2 shopListFragment = new ShopListFragment2();
        return shopListFragment;
    }
    
    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }
    
    public ShopListAdapter getShopListAdapter() {
        return shopListAdapter;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = AppContext.getAppContext();
        autoRefreshCallback = new AutoRefreshShopList();
        // The adapter is built from the parent fragment's activity, so this fragment must be
        // attached as a child fragment; with no parent, getParentFragment() returns null and this
        // line throws.
        shopListAdapter = new ShopListAdapter(getParentFragment().getActivity());
        shopListAdapter.setAutoRefreshData(autoRefreshCallback);
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.shop_list_1, container, false);
        shopListView = (CustomListView) mainView.findViewById(R.id.shop_list_listview);
        // Inflated with a null root, hence the lint suppression; the list view shows it when the
        // adapter has no rows.
        emptyView = inflater.inflate(R.layout.empty_shop_list, null);
        shopListView.setEmptyView(emptyView); // 空数据展示view
        shopListView.setAdapter(shopListAdapter);
        shopListView.setOnItemClickListener(new ShopListOnItemClickListener());
        shopListAdapter.setListView(shopListView);
        
        // 初始化父scrollView
        if (parentScrollView != null) {
            // The parent scroll view is only applied here, so setParentScrollView must be called
            // before the view is created; a later call just stores the field.
            shopListView.setParentScrollView(parentScrollView);
        }
        
        return mainView;
    }
    
    public void setParentScrollView(CustomScrollView scrollView) {
        parentScrollView = scrollView;
    }
    
    public void setParentViewPager(CustomViewPager viewPager) {
        parentViewPager = viewPager;
    }
    
    /**
     * Passes the header's top offset, not its measured height: a header whose top is 120 px gives
     * setHeadHeight(120). Does nothing for a null header or before onCreateView has set
     * shopListView.
     */
    public void setParentHeader(View parentHeader) {
        if (parentHeader != null) {
            int parentHeaderHeight = parentHeader.getTop();
            if (shopListView != null) {
                shopListView.setHeadHeight(parentHeaderHeight);
            }
        }
    }
    
    public int getListViewHeight() {
        return listViewHeight;
    }
    
    /**
     * Any type other than PULL_DOWN or PULL_UP changes no rows but still updates the total and
     * redraws, and a null totalCount counts as 0. Any exception, including one from a null type or
     * result, is reported under KEY_25501 and swallowed, so the list is not notified.
     */
    public void addShopList(ConstantHelper.ScrollViewRefreshType type, ShopList result) {
        try {
            switch (type) {
                case PULL_DOWN:
                    shopListAdapter.pullDownRefreshData(result);
                    break;
                case PULL_UP:
                    shopListAdapter.pullUpRefreshData(result);
                    break;
                default:
                    break;
            }
            shopListAdapter.setTotalCount((result.getTotalCount() == null ? 0 : result.getTotalCount()));
            shopListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            BaseException.uploadException(ErrorInfo.KEY_25501, e);
        }
    }
    
    /**
     * <p>
     * 店铺卡片ListView Item Click Listener
     * </p>
     * 
     */
    private class ShopListOnItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The clicked position is used directly as the adapter index; the shop is both
                // stored in AppContext and passed in the bundle under the MainFragment key string.
                Shop itemShop = (Shop) shopListAdapter.getItem(position);
                mAppContext.setCurrentShop(itemShop);
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY", itemShop);
                UIHelper.startNewActivity(getActivity(), DishListActivity.class, bundle);
            } catch (Exception e) {
                // A failure is reported, and the message returned by uploadException is shown as a
                // toast instead of crashing.
                String showMsg = BaseException.uploadException(ErrorInfo.KEY_26006, e);
                UIHelper.ToastMessage(getActivity(), showMsg);
            }
        }
        
    }
    
    /**
     * <p>
     * 自动刷新店铺列表
     * </p>
     * 
     */
    private class AutoRefreshShopList implements AutoRefreshData {
        
        @Override
        public void refreshData() {
            // Sends an empty message with code 7; the owner's Handler decides what it does.
            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(7);
            }
        }
        
    }
    
}
