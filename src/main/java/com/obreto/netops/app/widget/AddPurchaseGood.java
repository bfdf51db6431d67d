/*
 * A compound widget for choosing an item quantity, made of a minus button, a number field and a
 * plus button inflated from a layout. The count is kept in defultGoodNum. The plus and minus
 * buttons change it, write it into the field, and make the field and minus button visible. Each
 * non-empty text change in the field is parsed and passed to the listener set through
 * setOnAddPurchaseGoodNumListener, so both button presses and typing reach it. Until a button is
 * pressed, only the plus button is shown.
 */
package com.obreto.netops.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obreto.netops.app.R;

/*
 * 自定义购物车添加商品
 */
public class AddPurchaseGood extends LinearLayout{
	
	private EditText goodNum;		/* 商品数量*/
	/**
	 * Starts at 0, so the first plus press shows 1. Minus clamps at 1, so after any press the
	 * field never shows 0 or less.
	 */
	private int defultGoodNum = 0; //默认商品的数量
	private ImageButton imageBtnDeleteGood,imageButtonAddGood;

	private String tagStr = "app";
	
	/* 监听数量改变*/
	private AddPurchaseGoodNumListener addPurchaseGoodNumListener = null;
	
	public AddPurchaseGood(Context context) {
		super(context);
		init(context);
	}
	
	public AddPurchaseGood(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	/*
	 * 初始化组件
	 */
	private void init(Context context) {
		// Inflating with this as the root attaches the layout's children to this view, which the
		// findViewById calls below depend on.
		LayoutInflater.from(context).inflate(R.layout.add_purchase_good, this);
		goodNum = (EditText) findViewById(R.id.add_purchase_edittext_num);
		imageBtnDeleteGood = (ImageButton) findViewById(R.id.add_purchase_imagebutton_delete);
		imageButtonAddGood = (ImageButton) findViewById(R.id.add_purchase_imagebutton_add);
		// Must run after the three lookups above, since setView registers listeners on those
		// views.
		setView();
	}
	
	/*
	 * 设置View特征
	 */
	private void setView(){
		/* 默认中间的EditText隐藏*/
		setViewVisibility(View.INVISIBLE);
		
		// 点击中间的EditText，隐藏
		goodNum.setOnClickListener(
				new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field hides it and the minus button again, but leaves the stored
				// count unchanged.
				setViewVisibility(View.INVISIBLE);
			}
		});
		
		goodNum.addTextChangedListener(
				new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			/* 文本改变前*/
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			/* 文本改变后*/
			@Override
			public void afterTextChanged(Editable s) {
				/* 输入框被清空或未设置监听时不通知*/
				if (s.length() == 0 || addPurchaseGoodNumListener == null) {
					return;
				}
				// The button handlers always write decimal digits, so their text reaches the
				// listener as the same number.
				int num = Integer.parseInt(s.toString());
				addPurchaseGoodNumListener.onAddPurchaseGoodNumEdit( num );
			}
		});
		
		
		/* 点击减少商品*/
		imageBtnDeleteGood.setOnClickListener(
				new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setViewVisibility(View.VISIBLE);
				
				/* 数量减少*/
				defultGoodNum = defultGoodNum - 1;
				/* 商品的数量不能小于1*/
				if (defultGoodNum < 1) {
					// Example: with the count at 0, a first minus press gives -1, which is clamped
					// to 1, the same result a first plus press gives.
					defultGoodNum = 1;
				}
				
				// setText fires afterTextChanged, and that is how button changes reach the
				// listener.
				goodNum.setText(String.valueOf(defultGoodNum));
			}
		});

		
		/* 点击添加商品*/
		imageButtonAddGood.setOnClickListener(
				new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setViewVisibility(View.VISIBLE);
				
				/* 数量加+1*/
				defultGoodNum = defultGoodNum + 1;
					// Example: from 3 the count becomes 4, the field shows "4" and the listener
					// receives 4.
					goodNum.setText(String.valueOf(defultGoodNum));
			}
		});
	}
	
	/*
	 * 设置View的显示隐藏
	 */
	private void setViewVisibility(int visibility){
		// Null checks let this run whatever the lookup results are; in init the views are looked
		// up before setView calls this.
		if(imageBtnDeleteGood != null){
			imageBtnDeleteGood.setVisibility(visibility);
		}
		if(goodNum != null){
			goodNum.setVisibility(visibility);
		}
	}
	
	/*
	 * 设置商品数量改变的监听
	 */
	public void setOnAddPurchaseGoodNumListener(AddPurchaseGoodNumListener iGoodNumListener) {
			// Passing null turns notifications off, because afterTextChanged returns early when no
			// listener is set.
			this.addPurchaseGoodNumListener = iGoodNumListener;
	}
	
	
	/*
	 * 商品数量改变的监听(内部接口)
	 */
	public interface AddPurchaseGoodNumListener{

		void onAddPurchaseGoodNumEdit(int num);

	}
}
