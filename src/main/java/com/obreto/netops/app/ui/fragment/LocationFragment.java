/*
 * Lets the user pick a location in one of three ways: refreshing the current position with the
 * Baidu location client, typing a query that runs a Baidu POI search on every edit, or tapping one
 * of up to five recent picks. The recent picks live in mCacheModel, which is loaded from the app
 * cache in initData and shown again in onResume. A tap on a search result puts that result at the
 * front of mCacheModel and saves it before leaving the screen; the clear button empties it. Each
 * path that succeeds builds a LocationStatus, passes it to MainActivity under CURRENT_LOCATION_KEY
 * and finishes the host activity. onCreateView must bind every view before it calls initData,
 * because initData writes to them.
 */
package com.obreto.netops.app.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.baidu.location.BDLocation;
import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.BaiduSearchPoinInfoAdapter;
import com.obreto.netops.app.baiduapi.BaiduLocationClient;
import com.obreto.netops.app.baiduapi.BaiduPoiSearchHelper;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.AppPoiInfo;
import com.obreto.netops.app.model.LocationStatus;
import com.obreto.netops.app.model.PoiInfoCacheModel;
import com.obreto.netops.app.ui.MainActivity;
import com.obreto.netops.app.widget.AutoHeightListView;

import java.util.ArrayList;
import java.util.List;

public class LocationFragment extends SherlockFragment
{

    /**
     * Cache key under which the PoiInfoCacheModel of recent picks is read, saved and removed.
     */
    private static final String BAIDU_SEARCH_CACHE = "com.obreto.netops.app.baiduapi.BaiduPoiSearchHelper";
    /**
     * Bundle key under which every exit path hands the chosen LocationStatus to MainActivity.
     */
    private static final String CURRENT_LOCATION_KEY = "com.obreto.netops.app.CURRENT_LOCATION_KEY";

    private final String mpageName = "LocationFragment";
    private EditText searchPosition;
    private RelativeLayout currentPosition;
    private LinearLayout mRepeatLayout;
    public static Fragment newInstance()
    {

        LocationFragment locationFragment = new LocationFragment();
        return locationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are looked up once here and kept in fields, and the listeners and initData below
        // all depend on these fields.
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        mAppContext = AppContext.getAppContext();
        mRepeatLayout = (LinearLayout) view.findViewById(R.id.fragment_location_search_text_repeat_layout);
        // The clear button empties the query and hides itself. The text watcher hides it too once
        // the text is empty, so both paths agree.
        mRepeatLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchPosition.setText("");
                mRepeatLayout.setVisibility(View.GONE);
            }
        });

        searchPosition = (EditText) view.findViewById(R.id.location_search_textview);
        searchPosition.addTextChangedListener(new OnSearchPositionKeyListener());
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.fragment_location_empty_layout);
        // A tap on the empty area only closes the keyboard that belongs to the search field.
        mEmptyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtilsHelper.closeSoftInput(searchPosition);
            }
        });
        currentPosition = (RelativeLayout) view.findViewById(R.id.location_current_layout);
        currentPosition.setOnClickListener(new OnCurrentPositionClickListener());

        mCurrentLoc = (TextView) view.findViewById(R.id.location_current_textview);
        mCurrentLocImageView = (ImageView) view.findViewById(R.id.location_current_imageview);
        // The static pin icon and the loading animation swap places while a location request runs.
        // The pin starts visible and the animation starts hidden.
        mCurrentLocImageView.setVisibility(View.VISIBLE);

        mLocLoadingImageView = (ImageView) view.findViewById(R.id.location_current_loading_imageview);
        mAnimationDrawable = (AnimationDrawable) mLocLoadingImageView.getDrawable();
        mLocLoadingImageView.setVisibility(View.GONE);

        mSearchLaout = (LinearLayout) view.findViewById(R.id.fragment_location_search_layout);
        mSearchLaout.setVisibility(View.GONE);

        mListView = (ListView) view.findViewById(R.id.fragment_location_listview);
        mListView.setOnItemClickListener(new ListViewItemClickListener());
        // Both lists use the same adapter class, and the second argument selects the mode: 0 for
        // live search results, 1 for history. The click listeners read the tag from a different
        // text view id for each mode.
        mAdapter = new BaiduSearchPoinInfoAdapter(getActivity(), 0);
        mListView.setAdapter(mAdapter);

        mHistoryLayout = (LinearLayout) view.findViewById(R.id.fragment_location_history_layout);
        mClearHistoryTextView = (TextView) view.findViewById(R.id.fragment_location_clear_history_search_button);
        mClearHistoryTextView.setOnClickListener(new ClearHistoryListener());
        mHistoryListView = (AutoHeightListView) view.findViewById(R.id.fragment_location_history_listview);
        mHistoryListView.setOnItemClickListener(new HistoryListViewItemClickListener());
        mHistoryAdapter = new BaiduSearchPoinInfoAdapter(getActivity(), 1);
        mHistoryListView.setAdapter(mHistoryAdapter);

        initData();
        return view;
    }

    public void onResume()
    {
        super.onResume();
        // Reapplies the cached history each time the fragment comes back into view, so the list
        // and its measured height match mCacheModel. An empty or missing list hides the whole
        // history section.
        if(mCacheModel != null && mCacheModel.getList() != null && mCacheModel.getList().size() > 0)
        {
            mHistoryAdapter.setData(mCacheModel.getList());
            mHistoryAdapter.notifyDataSetChanged();
            setHistoryListViewHeight();
            mHistoryLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mHistoryLayout.setVisibility(View.GONE);
        }
    }

    public void onPause()
    {
        // Closes the keyboard before the fragment leaves the foreground.
        AppUtilsHelper.closeSoftInput(searchPosition);
        super.onPause();
    }

    public void onDestroy()
    {
        super.onDestroy();
        // The search helper is created lazily on the first text change, so it only needs releasing
        // if the user ever typed.
        if(mBaiduPoiSearchHelper != null)
        {
            mBaiduPoiSearchHelper.destroy();
        }
    }
    /**
     * 设置历史搜索控件的高度
     */
    private void setHistoryListViewHeight()
    {
        // With no rows there is nothing to measure, so the layout height is left as it is.
        if(mHistoryAdapter.getCount() == 0)
        {
            return;
        }

        // 计算所有控件的高度的总和
        int viewHeight = 0;

        // 获取到当前控件的每一项
        for(int i = 0; i < mHistoryAdapter.getCount(); i++)
        {
            // Each row is inflated fresh and measured with spec 0, which is UNSPECIFIED, so it
            // reports its natural height whatever the parent is.
            View item = mHistoryAdapter.getView(i, null, mHistoryListView);
            item.measure(0, 0); // 重新计算控件的宽高
            viewHeight += item.getMeasuredHeight();
        }

        // 加上每个子项之间的分割线占用的像素高度
        viewHeight += (mHistoryAdapter.getCount() - 1)*mHistoryListView.getDividerHeight();

        //重新设置控件的高度
        ViewGroup.LayoutParams lp = mHistoryListView.getLayoutParams();
        // Setting an explicit height makes the list show every row at once instead of scrolling
        // inside its parent.
        lp.height = viewHeight;
        mHistoryListView.setLayoutParams(lp);
    }

    private void initData()
    {

        //从缓存中读取历史搜索记录
        if(mAppContext.isExistDataCache(BAIDU_SEARCH_CACHE))
        {
            // A cache entry that exists can still deserialize to null or to an empty list, and
            // both cases hide the history section.
            mCacheModel = (PoiInfoCacheModel)mAppContext.readObject(BAIDU_SEARCH_CACHE);
            if(mCacheModel == null || mCacheModel.getList() == null || mCacheModel.getList().size() == 0)
            {
                mHistoryLayout.setVisibility(View.GONE);
                return;
            }
            else
            {
                mHistoryAdapter.setData(mCacheModel.getList());
                mHistoryAdapter.notifyDataSetChanged();
                mHistoryLayout.setVisibility(View.VISIBLE);
                // The height is measured after the adapter is given its data, because the
                // measurement asks the adapter for its rows.
                setHistoryListViewHeight();
            }
        }

        // Fills in the last known address only if the stored location passes the client's
        // validation, and otherwise keeps the layout's default text.
        LocationStatus loc = BaiduLocationClient.getLocationInfo(getActivity());
        if(loc != null && BaiduLocationClient.Validate(loc))
        {
            mCurrentLoc.setText(loc.getAddrStr());
        }
        searchPosition.setText("");
        mSearchLaout.setVisibility(View.GONE);
    }

    private TextView mCurrentLoc;
    private ImageView mCurrentLocImageView;
    private ImageView mLocLoadingImageView;
    private AnimationDrawable mAnimationDrawable;
    /**
     * True from the moment a location request starts until its first callback. It blocks repeat
     * requests and makes later callbacks be ignored.
     */
    private boolean isLocatining = false;
    private LinearLayout mEmptyLayout;
    private LinearLayout mSearchLaout;

    private TextView mClearHistoryTextView;

    private ListView mListView;
    private BaiduSearchPoinInfoAdapter mAdapter;

    private LinearLayout mHistoryLayout;
    private AutoHeightListView mHistoryListView;
    private BaiduSearchPoinInfoAdapter mHistoryAdapter;

    private PoiInfoCacheModel mCacheModel;

    private AppContext mAppContext;

    /**
     * Shared by every keystroke, so later searches reuse one helper and its listener is replaced
     * on each change.
     */
    private BaiduPoiSearchHelper mBaiduPoiSearchHelper;

    private class OnSearchPositionKeyListener implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            // Every edit, including clearing the field to "", starts a new search from page 0.
            // Results arrive in MySearchFinishListener.
            if(mBaiduPoiSearchHelper == null)
            {
                mBaiduPoiSearchHelper = new BaiduPoiSearchHelper();
            }
            mBaiduPoiSearchHelper.setSearchFinishListener(new MySearchFinishListener());
            mBaiduPoiSearchHelper.beginPoiSearch(charSequence.toString(), 0, getActivity());

            // The clear button is shown only while the field has text.
            if("".equals(charSequence.toString()))
            {
                mRepeatLayout.setVisibility(View.GONE);
            }
            else
            {
                mRepeatLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    }

    private class HistoryListViewItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The adapter stores the item index as the tag of the name view, and that index is
            // used in place of the click position. The tag is parsed through string concatenation,
            // so it must be an integer or its string form.
            TextView name = (TextView)view.findViewById(R.id.baidu_search_listview_item_history_name);
            int index = Integer.parseInt("" + name.getTag());
            AppPoiInfo poiInfo = (AppPoiInfo)mHistoryAdapter.getItem(index);

            // Only longitude, latitude and the POI name are copied. The name is used as the
            // address string that MainActivity receives.
            LocationStatus loc = new LocationStatus();
            loc.setLongitude(poiInfo.getLocation().getLongitude());
            loc.setLatitude(poiInfo.getLocation().getLatitude());
            loc.setAddrStr(poiInfo.getName());

            Bundle bundle = new Bundle();
            bundle.putSerializable(CURRENT_LOCATION_KEY, loc);
            UIHelper.startNewActivity(getActivity(), MainActivity.class, bundle, ConstantHelper.StartActivityAnim.two);
            // Finishing the host activity means that returning from MainActivity does not land
            // back on this picker.
            getActivity().finish();
        }
    }

    private class ClearHistoryListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            mHistoryLayout.setVisibility(View.GONE);
            // The history adapter is given a new empty list, so it no longer shares the cached
            // list that is cleared just below.
            mHistoryAdapter.setData(new ArrayList<AppPoiInfo>());
            mHistoryAdapter.notifyDataSetChanged();

            mCacheModel.getList().clear();
            // removeCacheFile reports success as a boolean, and one retry is made if the first
            // delete returns false.
            boolean result = mAppContext.removeCacheFile(BAIDU_SEARCH_CACHE);
            if(!result)
            {
                mAppContext.removeCacheFile(BAIDU_SEARCH_CACHE);
            }
        }
    }

    private class OnCurrentPositionClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // A second tap while a request is in flight only shows a toast and does not
                // register another listener.
                if(isLocatining)
                {
                    UIHelper.ToastMessage(getActivity(), "正在定位中，请稍后再试");
                }
                else
                {
                    mCurrentLocImageView.setVisibility(View.GONE);
                    mLocLoadingImageView.setVisibility(View.VISIBLE);
                    // The animation is started only if it is not already running, so calling start
                    // again cannot restart it.
                    if(!mAnimationDrawable.isRunning())
                    {
                        mAnimationDrawable.start();
                    }
                    BaiduLocationClient.registerLocationAndStart(getActivity(), new MyBaiDuLocationListener());
                    // The flag is set only after registration returns without an exception. If
                    // registration throws, the catch block runs and the flag stays false.
                    isLocatining = true;
                }
            }
            catch (Exception e)
            {
                // Failures are reported under this fragment's error key for location start-up
                // rather than being shown to the user.
                BaseException.uploadException(ErrorInfo.KEY_72009, e);
            }
        }
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            TextView name = (TextView)view.findViewById(R.id.baidu_search_listview_item_name);
            int index = Integer.parseInt("" + name.getTag());
            AppPoiInfo poiInfo = (AppPoiInfo)mAdapter.getItem(index);

            // Lazily creates the cache model and its list on the first pick, since initData leaves
            // them null when no cache file exists.
            if(mCacheModel == null)
            {
                mCacheModel = new PoiInfoCacheModel();
            }

            List<AppPoiInfo> list = mCacheModel.getList();
            if(list == null)
            {
                list = new ArrayList<AppPoiInfo>();
            }

            // The newest pick goes first. A repeated pick is inserted again rather than moved.
            // When an insert brings the list to six entries, the oldest one is dropped, so five
            // are kept: for example, five stored entries plus a new one becomes six, and index 5
            // is removed.
            list.add(0, poiInfo);
            if(list.size() == 6)
            {
                list.remove(5);
            }

            mCacheModel.setList(list);
            // The history is written to the cache before this screen finishes, so the pick shows
            // up the next time initData runs.
            mAppContext.saveObject(mCacheModel, BAIDU_SEARCH_CACHE);

            LocationStatus loc = new LocationStatus();
            loc.setLongitude(poiInfo.getLocation().getLongitude());
            loc.setLatitude(poiInfo.getLocation().getLatitude());
            loc.setAddrStr(poiInfo.getName());

            Bundle bundle = new Bundle();
            bundle.putSerializable(CURRENT_LOCATION_KEY, loc);
            UIHelper.startNewActivity(getActivity(), MainActivity.class, bundle, ConstantHelper.StartActivityAnim.two);
            getActivity().finish();
        }
    }

    private class MySearchFinishListener implements BaiduPoiSearchHelper.SearchFinishListener
    {
        @Override
        public void searchFinish(String errInfo, int pageNums, List<AppPoiInfo> poiList)
        {
            // An error message is shown as a toast, but poiList is still applied below, so it is
            // expected to be non-null even when an error occurs.
            if(errInfo != null)
            {
                UIHelper.ToastMessage(getActivity(), errInfo);
            }
            if(poiList.size()== 0)
            {
                // The results section is hidden when no results come back, for example after the
                // query is cleared.
                mSearchLaout.setVisibility(View.GONE);
            }
            else{
                mSearchLaout.setVisibility(View.VISIBLE);
            }
            mAdapter.setData(poiList);
            mAdapter.notifyDataSetChanged();
            if(poiList.size() > 0)
            {
                // Scrolls back to the top so that a new query's results start at the first hit.
                mListView.setSelection(0);
            }
        }
    }

    private class MyBaiDuLocationListener extends BaiduLocationClient.BDLocationListenerImpl
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            try
            {
                // Only the first callback after a tap is handled. Clearing the flag first makes
                // any later fixes from the same registration do nothing.
                if(isLocatining)
                {
                    isLocatining = false;
                    // The base handler runs before the stored location is read back through
                    // getLocationInfo.
                    super.onReceiveLocation(location);
                    //获取到了位置
                    mCurrentLocImageView.setVisibility(View.VISIBLE);
                    mLocLoadingImageView.setVisibility(View.GONE);
                    // The pin icon is restored and the animation is stopped whatever the outcome,
                    // so the UI never stays stuck in the loading state.
                    mAnimationDrawable.stop();
                    LocationStatus loc = BaiduLocationClient.getLocationInfo(getActivity());
                    // A fix that fails validation leaves this screen open with a toast, so the
                    // user can tap to try again.
                    if(loc != null && BaiduLocationClient.Validate(loc))
                    {
                        mCurrentLoc.setText(loc.getAddrStr());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(CURRENT_LOCATION_KEY, loc);
                        UIHelper.startNewActivity(getActivity(), MainActivity.class, bundle, ConstantHelper.StartActivityAnim.two);
                        getActivity().finish();
                    }
                    else
                    {
                        UIHelper.ToastMessage(getActivity(), "网络错误");
                    }
                }
            }
            catch (Exception e)
            {
                // This uses a separate error key from the start-up path in
                // OnCurrentPositionClickListener, so failures in the callback can be told apart.
                BaseException.uploadException(ErrorInfo.KEY_72007, e);
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation)
        {

        }
    }
}
