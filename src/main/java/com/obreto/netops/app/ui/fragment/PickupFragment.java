/*
 * Edits the receiver name and mobile number of the order being built, reading them from and
 * writing them back to the order held by AppContext. onCreateView fetches that shared order. With
 * none, it finishes the host activity and returns no view; otherwise it inflates the form and
 * initComponent wires it up. initComponent looks up the widgets, attaches the handlers and then
 * prefills the fields from the order. Tapping a field's companion layout clears that field, and
 * save validates both fields before storing them and opening OrderConfirmActivity.
 */
package com.obreto.netops.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.StringHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.CreateOrderMode;
import com.obreto.netops.app.ui.OrderConfirmActivity;

public class PickupFragment extends SherlockFragment {
    
    private LinearLayout receiveNameRepeatLayout;
    private EditText receiveNameTextView;
    private LinearLayout receiveMobileRepeatLayout;
    private EditText recevieMobileTextView;
    private Button saveButton;
    
    /**
     * Order draft taken from AppContext in onCreateView; the save handler changes it and stores it
     * back, so it must be non-null before initComponent runs.
     */
    private CreateOrderMode mCreateOrderMode;
    
    public static PickupFragment newInstance() {
        PickupFragment pickupFragment = new PickupFragment();
        return pickupFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = null;
        mCreateOrderMode = AppContext.getAppContext().getCreateOrderMode();
        // With no order draft there is nothing to edit, so the host activity is closed and a null
        // view is returned, leaving the fragment without UI.
        if (mCreateOrderMode == null) {
            getActivity().finish();
        } else {
            mainView = inflater.inflate(R.layout.pickup_receive_info_edit, container, false);
            initComponent(mainView);
        }
        return mainView;
    }
    
    /**
     * 初始化组件
     * 
     * @param view
     */
    private void initComponent(View view) {
        receiveNameTextView = (EditText) view.findViewById(R.id.pickup_receive_name);
        receiveNameRepeatLayout = (LinearLayout) view.findViewById(R.id.pickup_receive_name_repeat_layout);
        // Tapping the layout beside the name field empties that field; setText(null) leaves it
        // blank.
        receiveNameRepeatLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                receiveNameTextView.setText(null);
            }
        });
        recevieMobileTextView = (EditText) view.findViewById(R.id.pickup_receive_mobile);
        receiveMobileRepeatLayout = (LinearLayout) view.findViewById(R.id.pickup_receive_mobile_repeat_layout);
        receiveMobileRepeatLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                recevieMobileTextView.setText(null);
            }
        });
        
        saveButton = (Button) view.findViewById(R.id.pickup_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty and fails
                // the checks below.
                String receiverName = receiveNameTextView.getText().toString().trim();
                String receiverMobile = recevieMobileTextView.getText().toString().trim();
                // Checks run in the order name, mobile present, mobile format; the first failure
                // shows its toast and returns, so nothing is saved until all three pass.
                if (receiverName == null || "".equals(receiverName)) {
                    UIHelper.ToastMessage(getActivity(), "请填写联系人");
                    return;
                }
                if (receiverMobile == null || "".equals(receiverMobile)) {
                    UIHelper.ToastMessage(getActivity(), "请填写手机号码");
                    return;
                }
                if (!StringHelper.isPhoneNum(receiverMobile)) {
                    UIHelper.ToastMessage(getActivity(), "手机号码无效");
                    return;
                }
                // The draft is updated in place and set back on AppContext before the next
                // activity starts, so the stored order already carries the receiver fields.
                mCreateOrderMode.setReceiveName(receiverName);
                mCreateOrderMode.setReceiveMobile(receiverMobile);
                AppContext.getAppContext().setCreateOrderMode(mCreateOrderMode);
                UIHelper.startNewActivity(getActivity(), OrderConfirmActivity.class, null, ConstantHelper.StartActivityAnim.two);
            }
        });
        
        // Prefill runs after the listeners are attached and puts the name cursor at the end: a
        // stored name of 5 characters gives selection 5, a null name gives 0.
        receiveNameTextView.setText(mCreateOrderMode.getReceiveName());
        receiveNameTextView.setSelection(mCreateOrderMode.getReceiveName() == null ? 0 : mCreateOrderMode.getReceiveName().length());
        recevieMobileTextView.setText(mCreateOrderMode.getReceiveMobile());
    }
}
