/*
 * Edits or creates one delivery address and saves it through UserClient on a background thread.
 * The fragment is given a UserAddress; an id above zero means an update, otherwise the address is
 * new and its province, city and district are prefilled from the Baidu location lookup. Pressing
 * save copies the three text fields into that same object, checks it with examData and starts a
 * worker thread that posts its outcome to MyHandler. The handler toasts the result and stores the
 * first new address as the cached default. It then either returns to order confirmation when
 * AppContext holds a CreateOrderMode, or flags the address list for refresh and closes the
 * activity.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.obreto.netops.app.R;
import com.obreto.netops.app.baiduapi.BaiduLocationClient;
import com.obreto.netops.app.common.AppUtilsHelper;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.logic.UserClient;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.CreateOrderMode;
import com.obreto.netops.app.model.LocationStatus;
import com.obreto.netops.app.model.UserAddress;
import com.obreto.netops.app.ui.OrderConfirmActivity;
import com.obreto.netops.app.widget.AppLoadingDataDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class UserDeliveryAddressDetail extends SherlockFragment {

    public static final String TAG_STRING = "com.obreto.netops.app.ui.fragment.UserDeliveryAddressDetail";
    /**
     * Reuses the save button's view id as a result code value.
     */
    public static final int RESULT_CODE = R.id.new_delivery_save_button;
    private AppLoadingDataDialog loadingDataDialog;
    private EditText mUserdetailAddress;
    private EditText mUserName;
    private EditText mUserMobilePhoneNum;
    private Button saveButton;
    /**
     * Set by newInstance from the caller's object and changed in place by the save listener; after
     * a successful add it is replaced by the address the server returns.
     */
    private UserAddress mUserAddress;
    private AppContext mAppContext;

    /**
     * Message codes posted by the worker thread. handleMessage switches on the literal values 1
     * and 2, and -1 carries an exception in msg.obj.
     */
    private final static int WHAT_KEY_EDIT = 1;
    private final static int WHAT_KEY_ADD = 2;
    private TextView mTitleTextView;

    private MyHandler mHandler;

    /**
     * The address is kept in a field, not the arguments Bundle; an instance without it finishes
     * its activity in onCreateView.
     */
    public static UserDeliveryAddressDetail newInstance(UserAddress address) {
        UserDeliveryAddressDetail fragment = new UserDeliveryAddressDetail();
        fragment.mUserAddress = address;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Page name passed to MobclickAgent; onResume starts this page and onPause ends it, so both
     * calls must use the same name.
     */
    private final String mpageName = "UserDeliveryAddressDetail";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        View view = inflater.inflate(R.layout.activity_add_delivery_address, container, false);
        try {
            // With no address there is nothing to edit, so the host activity is closed and no view
            // is returned, although the layout was already inflated.
            if (mUserAddress == null) {
                this.getActivity().finish();
                return null;
            }
            mAppContext = AppContext.getAppContext();
            loadingDataDialog = AppLoadingDataDialog.newInstance(this.getActivity());

            // A missing or non-positive id means a new address. Only then is the region
            // overwritten with the current location, and a null location leaves the region as
            // given.
            if(mUserAddress.getId() == null || mUserAddress.getId() <=  0) {
                LocationStatus loc = BaiduLocationClient.getLocationInfo(this.getActivity());
                if(loc != null) {
                    mUserAddress.setState(loc.getProvince());
                    mUserAddress.setCity(loc.getCity());
                    mUserAddress.setDistrict(loc.getDistrict());
                }
            }
            // Views are bound before initData fills them. The handler is created here on the UI
            // thread, so the worker's messages are handled on that thread.
            initComponent(view);
            mHandler = new MyHandler(this);
            initData();
        } catch (Exception e) {
            MobclickAgent.reportError(this.getActivity(), e);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(mpageName);
    }

    private void initComponent(View view) {
        saveButton = (Button) view
                .findViewById(R.id.new_delivery_save_button);
        saveButton.setOnClickListener(new SaveOnClickListener());

        mUserdetailAddress = (EditText) view
                .findViewById(R.id.add_delivery_address_detail_edittext);
        mUserName = (EditText) view
                .findViewById(R.id.add_delivery_address_name_editText);
        mUserMobilePhoneNum = (EditText) view
                .findViewById(R.id.add_delivery_address_mobilephoneNum_eidtText);
    }

    private void initData() {
        if (mUserAddress != null) {
            mUserdetailAddress.setText(mUserAddress.getAddress());
            mUserName.setText(mUserAddress.getName());
            // Moves the cursor to the end of the prefilled name.
            mUserName.setSelection(mUserName.getText().length());
            mUserMobilePhoneNum.setText(mUserAddress.getMobile());
        }
    }

    private class SaveOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The trimmed values are written into the address before validation, so a rejected
                // save still leaves them on the object.
                mUserAddress.setName(mUserName.getText().toString().trim());
                mUserAddress.setMobile(mUserMobilePhoneNum.getText().toString().trim());
                mUserAddress.setAddress(mUserdetailAddress.getText().toString().trim());
                String errorString = mUserAddress.examData();

                // examData returns an empty string for valid data; any other text is shown as the
                // error.
                if (!"".equals(errorString)) {
                    UIHelper.ToastMessage(getActivity(), errorString);
                } else {
                    // The guard stops repeated taps from showing the dialog twice; its text is set
                    // again on each save.
                    if (!loadingDataDialog.isShowing()) {
                        loadingDataDialog.show();
                    }
                    loadingDataDialog.setText("保存中");
                    // The network call runs off the UI thread. Each branch below fills the
                    // obtained message, which is sent once at the end.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = mHandler.obtainMessage();
                            try {
                                // Same rule as in onCreateView: a positive id updates, otherwise
                                // the address is added.
                                if (mUserAddress.getId() != null && mUserAddress.getId() > 0) {
                                    Boolean result = UserClient.updateUserAddress(mUserAddress);
                                    msg.what = WHAT_KEY_EDIT;
                                    msg.obj = result;
                                } else {
                                    // a new address becomes the default one when no default is cached yet
                                    if(!mAppContext.isExistDataCache(UserAddress.getDefaultAddressCacheKey())) {
                                        mUserAddress.setIsDefaultAddress(ConstantHelper.AddressIsDefault.YES.getValue());
                                    }else {
                                        mUserAddress.setIsDefaultAddress(ConstantHelper.AddressIsDefault.NO.getValue());
                                    }
                                    // The returned address may be null, which the handler treats
                                    // as a failed save.
                                    UserAddress obj = UserClient.addUserAddress(mUserAddress);
                                    msg.what = WHAT_KEY_ADD;
                                    msg.obj = obj;
                                }
                            } catch (BaseException e) {
                                msg.what = -1;
                                msg.obj = e;
                            } catch (Exception e) {
                                msg.what = -1;
                                // Unexpected errors are wrapped with an error key, so the
                                // handler's -1 case can read a message from them.
                                msg.obj = AndRunException.newInstance(ErrorInfo.KEY_31002, e);
                            }
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }
            } catch (Exception e) {
                // Failures before the thread starts, such as during validation, are uploaded with
                // their key, and the returned result is toasted.
                UIHelper.ToastMessage(getActivity(), BaseException.uploadException(ErrorInfo.KEY_31001, e));
            }

        }
    }

    @SuppressLint("handlerleak")
    private class MyHandler extends Handler {

        /**
         * A weak reference, so a pending message does not keep the fragment alive; handling is
         * skipped once the fragment is gone.
         */
        private WeakReference<UserDeliveryAddressDetail> owner;

        public MyHandler(UserDeliveryAddressDetail fragment) {
            owner = new WeakReference<UserDeliveryAddressDetail>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UserDeliveryAddressDetail fragment = owner.get();
            if (fragment != null) {
                try {
                    switch (msg.what) {
                        // Update outcome: msg.obj holds the Boolean returned by updateUserAddress.
                        case 1:
                            AppUtilsHelper.closeSoftInput(mUserdetailAddress);
                            Boolean result = (Boolean) msg.obj;
                            if (!result) {
                                UIHelper.ToastMessage(getActivity(), "保存失败");
                            } else {
                                UIHelper.ToastMessage(getActivity(), "保存成功");

                                // With an order in progress, the edited address becomes the
                                // order's address and the user goes back to order confirmation.
                                // Otherwise the list is flagged for refresh and the activity is
                                // closed.
                                if(mAppContext.isExistCreateOrderMode()) {
                                    CreateOrderMode mCreateOrderMode = mAppContext.getCreateOrderMode();
                                    mCreateOrderMode.setAddress(mUserAddress);
                                    goBackOrderConfirm();
                                }else {
                                    mAppContext.setIsUpdateAddress(true);
                                    UIHelper.finishActivity(getActivity());
                                    // Returning here leaves the dialog dismissal below unreached.
                                    return;
                                }
                            }
                            break;
                        case 2:
                            AppUtilsHelper.closeSoftInput(mUserdetailAddress);
                            if(msg.obj == null) {

                                UIHelper.ToastMessage(getActivity(), "保存失败");
                            }else {
                                // Adopts the server's copy, which is the one cached and attached
                                // to the order.
                                mUserAddress = (UserAddress)msg.obj;
                                // Caches the first added address as the default. This matches the
                                // YES flag the worker set when this key was absent.
                                if(!mAppContext.isExistDataCache(UserAddress.getDefaultAddressCacheKey())) {
                                    mAppContext.saveObject(mUserAddress,UserAddress.getDefaultAddressCacheKey());
                                }
                                if(mAppContext.isExistCreateOrderMode()) {
                                    CreateOrderMode mCreateOrderMode = mAppContext.getCreateOrderMode();
                                    mCreateOrderMode.setAddress(mUserAddress);
                                    goBackOrderConfirm();
                                    // The success toast is shown only on the order path, after the
                                    // move to order confirmation.
                                    UIHelper.ToastMessage(getActivity(), "保存成功");
                                }else {
                                    mAppContext.setIsUpdateAddress(true);
                                    UIHelper.finishActivity(getActivity());
                                    return;
                                }
                            }
                            break;
                        case -1:
                            // Both failure branches in the worker place the exception in msg.obj.
                            BaseException bException = (BaseException) msg.obj;
                            UIHelper.ToastMessage(getActivity(), bException.getErrorMessage());
                            break;
                    }
                    if (loadingDataDialog.isShowing()) {
                        loadingDataDialog.dismiss();
                    }
                } catch (Exception e) {
                    // A failure while handling a message still closes the dialog before the error
                    // is uploaded.
                    if (loadingDataDialog.isShowing()) {
                        loadingDataDialog.dismiss();
                    }
                    BaseException.uploadException(ErrorInfo.KEY_31003, e);
                }
            }
        }
    }

    /**
     * Starts OrderConfirmActivity with the StartActivityAnim.two transition and finishes the
     * current activity, so pressing back does not return to this form.
     */
    private void goBackOrderConfirm() {
        UIHelper.startNewActivity(getActivity(), OrderConfirmActivity.class, null, ConstantHelper.StartActivityAnim.two);
        this.getActivity().finish();

    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(mpageName);
    }

}
