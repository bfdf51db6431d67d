/*
 * Shows a shop's menu as a category list beside a sticky-header dish list, with a slide-up cart
 * panel, a dish detail pager and a notice dialog. Two background tasks on a two-thread pool load
 * the categories and the dishes. Each load handler stores its result and clears its loading flag,
 * while LoadDataHandler re-polls every 10 ms until both flags are clear and then runs initData.
 * initData builds id-keyed lookup arrays and the adapters. After that, add, subtract and delete
 * events go through SelectDishListener, which keeps the cart list, the lookup arrays, the
 * per-category counts and the totals in step. An external cart passed to setShopOrderList is
 * reconciled on the handler thread and rebuilt by resetShopOrders.
 */
package com.obreto.netops.app.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.netops.app.R;
import com.obreto.netops.app.adapter.AddSubDelete;
import com.obreto.netops.app.adapter.DishCategoryListAdapter;
import com.obreto.netops.app.adapter.DishDetailPagerAdapter;
import com.obreto.netops.app.adapter.DishListAdapter;
import com.obreto.netops.app.adapter.OnShopOrderChangeListener;
import com.obreto.netops.app.adapter.ShopOrderAdapter;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.MathHelper;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.common.UmengHelper;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Dish;
import com.obreto.netops.app.model.DishCategory;
import com.obreto.netops.app.model.DishCategoryList;
import com.obreto.netops.app.model.DishList;
import com.obreto.netops.app.model.DishSection;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopDishOrderData;
import com.obreto.netops.app.model.ShopOrder;
import com.obreto.netops.app.model.ShopOrderList;
import com.obreto.netops.app.model.ShopPromotion;
import com.obreto.netops.app.thread.LoadDishCategoryThread;
import com.obreto.netops.app.thread.LoadDishThread;
import com.obreto.netops.app.ui.LoginActivity;
import com.obreto.netops.app.ui.OrderConfirmActivity;
import com.obreto.netops.app.widget.BadgeView;
import com.obreto.netops.app.widget.GeneralViewPager;
import com.obreto.netops.app.widget.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnStickyHeaderChangedListener;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DishListFragment extends Fragment{
	private final String mpageName="DishListFragment";
	private LoadDataHandler loadDataHandler;
	private LoadDishCategoryHandler loadDishCategoryHandler;
    private LoadDishHandler loadDishHandler;
    private SetShopOrderHandler setShopOrderHandler;
    /**
     * Message what-codes for SetShopOrderHandler; setShopOrderList always sends
     * SET_SHOP_ORDER_SUCCESS.
     */
    private final int SET_SHOP_ORDER_SUCCESS=1;
    private final int SET_SHOP_ORDER_FAILED=2;
	private Shop shop;
	/**
	 * Id of the category row currently highlighted; kept so the previously highlighted row can be
	 * redrawn when the highlight moves.
	 */
	private long currentHeaderId;
	private Button cateButton;	
	private LinearLayout dishListContainer;
	private LinearLayout dishCateContainer;
	private LinearLayout dishListFoot;
	private FrameLayout shoppingCartContainer;
	private TextView shoppingCartBg;
	private LinearLayout shoppingCartPanel;
	private LinearLayout shoppingDownLayout;
	private LinearLayout shoppingXiaLaLayout;
	private LinearLayout shoppingCartLayout;
	private ImageView shoppingCartImageView;
	private BadgeView shoppingCartBadge;
	private TextView conditionView;
	private TextView dishAmountView;
    private Button okButton;
	private LoadingView loadingView;	
	private StickyListHeadersListView dishListView;
	private ListView dishCateView;	
	private ListView shopOrderView;
    private DishListAdapter dishListAdapter;
    private DishCategoryListAdapter dishCateAdapter;
    private ShopOrderAdapter shopOrderAdapter;
    private OnShopOrderChangeListener addSubDeleteListener;
	/**
	 * Dish-list positions where each category section starts, as returned by getSectionIndices;
	 * for example [0,2] when the first two dishes belong to the first category.
	 */
	private int[] mSectionIndices; 
    /**
     * Category id to DishSection, which holds the category name, the section start position and
     * the dish count.
     */
    private LongSparseArray<DishSection> dishSectionArray;
	private DishCategoryList dishCateList;
	private DishList dishList; 
	/**
	 * Dish id to Dish, filled in initData; cart events look dishes up here, and an id that is
	 * missing makes an event do nothing.
	 */
	private LongSparseArray<Dish> dishArray;
	/**
	 * Dish id to ShopOrder; holds the same objects as shopOrderList, which keeps display order, so
	 * every add or remove must touch both.
	 */
	private LongSparseArray<ShopOrder> shopOrderArray;
	/**
	 * Dish id to whether that cart row is expanded; an entry is added as false whenever an order
	 * is added.
	 */
	private LongSparseArray<Boolean> expandShowArray;
	/**
	 * Category id to the total quantity ordered from that category; keys are created once in
	 * initData, and later updates use indexOfKey plus setValueAt, so the category must already be
	 * present.
	 */
	private LongSparseArray<Integer> dishCateOrderNumArray;
	/**
	 * Category id to its row position in the category ListView, used to sync the category
	 * highlight while the dish list scrolls.
	 */
	private LongSparseArray<Integer> dishCateIndexArray;
	private ShopOrderList shopOrderList;
	private GeneralViewPager detailViewPager;
	private DishDetailPagerAdapter dishDetailPagerAdapter;
	/**
	 * Running cart quantity and amount; changed incrementally by the add, subtract and remove
	 * helpers, and recomputed from scratch in initData and resetShopOrders.
	 */
	private int totalOrderNum=0;
	private double totalOrderAmount=0;
	private DishCategory selectedCategory;
	/**
	 * Set when a category row is tapped so that the single sticky-header callback caused by the
	 * programmatic jump is ignored instead of re-selecting a category.
	 */
	private boolean categoryClicked=false;
	/**
	 * One thread for each of the two loader tasks started together.
	 */
	private final int threadPoolLength=2;
	private ExecutorService threadPool;
	/**
	 * Loading flags set on the main thread before each task is submitted and cleared in the
	 * finally block of the matching handler; LoadDataHandler keeps polling while either one is
	 * true.
	 */
	private boolean isDishCategoryLoading=false;
	private boolean isDishLoading=false;
    /**
     * Bundle keys under which the cart, the category list and the dish list travel in handler
     * messages; the cart key is also used when opening the order confirm screen.
     */
    private final static  String SHOP_ORDER_LIST_KEY="com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ORDER_LIST_KEY";
    private final static  String SHOP_DISH_CATEGORY_LIST_KEY="com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_DISH_CATEGORY_LIST_KEY";
    private final static  String SHOP_DISH_LIST_KEY="com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_DISH_LIST_KEY";
	/**
	 * Resolved colours for the disabled and enabled state of okButton.
	 */
	private int select_cancel;
	private int select_ok;
	
	private Drawable laba;
	private Drawable reduce;
	private Drawable notifyArrow;
	
	private LinearLayout rootLayout;
	private LinearLayout notifyLayout,reduceLayout;
	private TextView notifyTextView,notifyContent,reduceContent;
	private AlertDialog mDialog;
	private View dialogView;
	/**
	 * Icons swapped onto cateButton when the category panel opens or closes.
	 */
	private Drawable categoryOpen,categoryClose;
	
	private class NotifyTextOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v){
			// Toggles the notice dialog; dialogView is installed with setContentView right after
			// each show().
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}else{
			    mDialog.show();
			    mDialog.setContentView(dialogView);
			}
		}
	}
	
	private class NotifyDialogOnTouchListener implements OnTouchListener{
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any ACTION_DOWN on the close area dismisses the dialog; returning true consumes
			// every event on that view.
			int action = event.getAction();
			switch (action) {    
	        case MotionEvent.ACTION_DOWN:
               mDialog.dismiss();
            break;
			}
		    return true;
		}
	}
	
	/**
	 * Pull down show or hide the shopping cart when click the element of bottom panel 
	 *
	 */
	private class FootClickListener implements OnClickListener{
          @Override
          public void onClick(View v){
        	// Opens the cart panel with a slide-in animation and a darker footer style, or
        	// reverses both. An analytics event is logged on every click, in either direction.
        	if(shoppingCartContainer.getVisibility()==View.GONE){   		
    			shoppingCartContainer.setVisibility(View.VISIBLE);
    			shoppingCartPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));
    			shoppingCartImageView.setImageResource(R.drawable.shopping_cart2);
    			dishListFoot.setBackgroundColor(getResources().getColor(R.color.bgcolor2));
    			conditionView.setTextColor(getResources().getColor(R.color.textcolor4));
    			dishAmountView.setTextColor(getResources().getColor(R.color.textcolor3));
    		}else{
        		shoppingCartPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
        		shoppingCartContainer.setVisibility(View.GONE);
    			shoppingCartImageView.setImageResource(R.drawable.shopping_cart);
    			dishListFoot.setBackgroundColor(getResources().getColor(R.color.translucent));
    			conditionView.setTextColor(getResources().getColor(R.color.textcolor5));
    			dishAmountView.setTextColor(getResources().getColor(R.color.white));
            }
        	UmengHelper.getInstance(getActivity()).onEventUpload(UmengHelper.EventTypeId.shopCateIn);
          }
	}
	
	/**
	 * Pull down or retract the dish category list when click the dish category button
	 *
	 */
	private class CateButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v){
			// Only VISIBLE and GONE are handled; a panel in any other visibility state is left as
			// it is.
			int visibilityInfo=dishCateContainer.getVisibility();
			if(visibilityInfo==View.VISIBLE){
				cateButton.setText(R.string.foodlist_cate_name);
				cateButton.setCompoundDrawablesWithIntrinsicBounds(null,null,categoryOpen,null);
				dishCateContainer.setVisibility(View.GONE);
				dishCateContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pull_hide_to_top));
			}else if(visibilityInfo==View.GONE){
				cateButton.setText(R.string.foodlist_cate_name2);
				cateButton.setCompoundDrawablesWithIntrinsicBounds(null,null,categoryClose,null);
				dishCateContainer.setVisibility(View.VISIBLE);
				dishCateContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pull_show_from_top));
			}
		}
	}
	
	private class ShoppingCartBgListener implements OnClickListener{
		@Override
		public void onClick(View v){
			// Tapping the dimmed background behind the panel closes the cart; it does nothing when
			// the cart is already hidden.
			if(shoppingCartContainer.getVisibility()==View.VISIBLE){
	    		shoppingCartPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
	    		shoppingCartContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Change the view when user touch the dish category ListView Element 
	 *
	 */
	private class DishCateListViewClickListener implements OnItemClickListener{   
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			  // The list has a footer view, so a position equal to or beyond the adapter count
			  // belongs to the footer and is ignored.
			  if(dishCateAdapter.getCount()>position){
				  // The flag is set before setSelection so that the header-change callback
				  // triggered by the jump is skipped once.
				  categoryClicked=true;
				  try {
					  selectedCategory=(DishCategory)dishCateAdapter.getItem(position);
					  // Throws, and is reported in the catch below, if the category has no entry
					  // in dishSectionArray.
					  int selectionIndex=dishSectionArray.get(selectedCategory.getId()).getSectionIndex();
					  dishCateAdapter.setSelectedItem(position);
					  // Redraws only the previously highlighted row and the new one;
					  // currentHeaderId is updated last because the old value is needed first.
					  dishCateAdapter.updateItem(dishCateView,currentHeaderId);
					  dishCateAdapter.updateItem(dishCateView,selectedCategory.getId());
					  dishListView.setSelection(selectionIndex);
					  currentHeaderId=selectedCategory.getId();
				} catch (Exception e) {
					String ex=BaseException.uploadException(ErrorInfo.KEY_25003, e);
					UIHelper.ToastMessage(getActivity(),ex);
				}
			  }
		  }
	}
	
	/**
	 * Change the view when user touch the dish detail ListView Element
	 *
	 */
	private class DishListViewClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			try {
			       // The count check skips the footer row. The detail pager opens at the same
			       // position as the tapped dish only when it is not already shown.
			       if(dishListAdapter.getCount()>position){
					   if(!detailViewPager.isShown()){
						   Dish dish=(Dish)dishListAdapter.getItem(position);
						   dishDetailPagerAdapter.updateDishDetail(position, dish);
						   detailViewPager.setCurrentItem(position);
						   detailViewPager.setVisibility(View.VISIBLE);
					   }
					   UmengHelper.getInstance(getActivity()).onEventUpload(UmengHelper.EventTypeId.dishDetailIn);
				   }
			} catch (Exception e) {
				String ex=BaseException.uploadException(ErrorInfo.KEY_25005, e);
				UIHelper.ToastMessage(getActivity(),ex);
			}   
        }
	}

	/**
	 * Modify the view when the head of dish detail list view change
	 * 
	 *
	 */
	private class DishListHeaderChangedListener implements OnStickyHeaderChangedListener{
		@Override
		public void onStickyHeaderChanged(StickyListHeadersListView l, View header,int itemPosition, long headerId){
				// A tap in the category list has already set the highlight, so the first callback
				// after it only clears the flag.
				if(categoryClicked){
					categoryClicked=false;
				}else{
						try {
							// An unknown headerId makes get return null, and unboxing it throws
							// into the catch.
							int  cateIndex=dishCateIndexArray.get(headerId);
							dishCateAdapter.setSelectedItem(cateIndex);
							dishCateAdapter.updateItem(dishCateView,currentHeaderId);
							dishCateAdapter.updateItem(dishCateView, headerId);
							// Scrolls the category list so that the newly highlighted row is
							// visible.
							dishCateView.setSelection(cateIndex);
							currentHeaderId=headerId;
						} catch (Exception e) {
							String ex=BaseException.uploadException(ErrorInfo.KEY_25008, e);
							UIHelper.ToastMessage(getActivity(),ex);
						}  
				}
		}
	}

	/**
	 * Expand or collapse the shopping cart item when click the shopping item ListView Element
	 *
	 */
	private class ShoppingCartChangeListener implements OnItemClickListener{
        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id){
        	  try {
        	        ShopOrder shopOrder=(ShopOrder)shopOrderAdapter.getItem(position);
        	        long dishId=shopOrder.getDishId();
        	        // A missing entry counts as collapsed. For example, a dish with no entry gets
        	        // appended as true, and a dish stored as true is set to false in place.
        	        if(!expandShowArray.get(dishId,false)){
        	        	if(expandShowArray.get(dishId)!=null){
        	        	   expandShowArray.setValueAt(expandShowArray.indexOfKey(dishId), true);
        	        	}else{
        	        	   expandShowArray.append(dishId, true);
        	        	}	
        	        }else{
        	        	if(expandShowArray.get(dishId)!=null){
        	        		expandShowArray.setValueAt(expandShowArray.indexOfKey(dishId), false);
        	        	}else{
        	        		expandShowArray.append(dishId, false);
        	        	}
        	        }
        	        shopOrderAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				String ex=BaseException.uploadException(ErrorInfo.KEY_25006, e);
				UIHelper.ToastMessage(getActivity(),ex);
			}
		}
	}

   /**
	 * Change the data and view when user click the add or sub image button under the dish detail ListView Element
	 *
	 */
	private class SelectDishListener implements OnShopOrderChangeListener{
		   @Override
		   public void onShopOrderChange(AddSubDelete key, Long dishId){
			   try {   
				   // The cart holds at most 20 distinct dishes. Any event for a dish that is not
				   // yet in a full cart shows a toast and changes nothing, while dishes already in
				   // the cart can still be changed.
				   if(shopOrderArray.get(dishId)==null&&shopOrderArray.size()>=20){
					   Toast.makeText(getActivity(),"购物车已达到上限，您可以分批次购买", Toast.LENGTH_SHORT).show();
				   }else{
				       Dish dish=dishArray.get(dishId,null);
				       if(dish!=null){	
					        // Category counts are updated before the cart. This order matters for
					        // DELETE, because removeCategoryOrderNum reads the order quantity that
					        // removeShopOrder then discards.
					        if(key==AddSubDelete.ADD){
					    	   addCategoryOrderNum(dish);
					    	   addShopOrder(dish);
					        }else if(key==AddSubDelete.SUB){
						       subCategoryOrderNum(dish);
					    	   subShopOrder(dish);
					        }else if(key==AddSubDelete.DELETE){
					    	   removeCategoryOrderNum(dish);
					           removeShopOrder(dish);
					        }
				   	        // Totals come from the fields the helpers just updated; afterwards
				   	        // only the affected dish row and category row are redrawn, plus the
				   	        // whole cart list.
				   	        int totalQty=getOrderNum();
					        double totalAmount=getOrderAmount();
				            shopOrderChange(totalQty,totalAmount);
						    dishListAdapter.updateItem(dishListView.getWrappedList(),dish.getId());
						    dishCateAdapter.updateItem(dishCateView, dish.getCategoryId());
						    shopOrderAdapter.notifyDataSetChanged();
				       }
				   }
			  } catch (Exception e) {
					String ex=BaseException.uploadException(ErrorInfo.KEY_25004, e);
					UIHelper.ToastMessage(getActivity(),ex);
			 }
	   }
		
	  /**
	   * Adds one to the dish's category count, for example 2 to 3; the category must have been
	   * registered in initData, otherwise the unboxed null throws.
	   */
	  private void  addCategoryOrderNum(Dish dish){
		  if(dish!=null){
			  long cateId=dish.getCategoryId();
			  int index=dishCateOrderNumArray.indexOfKey(cateId);
			  int num=dishCateOrderNumArray.get(cateId);
			  num++;
			  dishCateOrderNumArray.setValueAt(index, num);
		  }
	  }
	  
	  /**
	   * Subtracts one from the dish's category count; it has the same precondition as
	   * addCategoryOrderNum.
	   */
	  private void subCategoryOrderNum(Dish dish){
		  if(dish!=null){
			  long cateId=dish.getCategoryId();
			  int index=dishCateOrderNumArray.indexOfKey(cateId);
			  int num=dishCateOrderNumArray.get(cateId);
			  num--;
			  dishCateOrderNumArray.setValueAt(index, num);
		  }
	  }
	  
	  /**
	   * Subtracts the dish's whole cart quantity from its category count; for example 5 minus 3
	   * gives 2. If the dish has no order, the category count is set to 0.
	   */
	  private void  removeCategoryOrderNum(Dish dish){
		  if(dish!=null){
			  long cateId=dish.getCategoryId();
			  long dishId=dish.getId();
			  int index=dishCateOrderNumArray.indexOfKey(cateId);
			  int num=dishCateOrderNumArray.get(cateId);
			  int dishOrderNum;
			  ShopOrder orderItem=shopOrderArray.get(dishId);
			  if(orderItem!=null){
				  dishOrderNum=orderItem.getNum();
				  num=num-dishOrderNum;
				  dishCateOrderNumArray.setValueAt(index, num);
			  }else{
				  dishCateOrderNumArray.setValueAt(index, 0);
			  }
		  }
	  }
	  
	  /**
	   * A first add creates an order with quantity 1 at the dish's current price and appends it to
	   * the map, the expand map and the end of the list; later adds raise the quantity.
	   */
	  private void addShopOrder(Dish dish){
		  ShopOrder orderItem=shopOrderArray.get(dish.getId());
	      if(orderItem==null){
	    	 orderItem=new ShopOrder();
	    	 orderItem.setDishId(dish.getId());
	         orderItem.setDishName(dish.getName());
	         orderItem.setNum(1);
	         orderItem.setPrice(dish.getPrice());
	         shopOrderArray.append(dish.getId(), orderItem);
	         expandShowArray.append(dish.getId(), false);
	         shopOrderList.getShopOrderList().add(orderItem);
	      }else{
	    	 int currentNum=orderItem.getNum();
	    	 orderItem.setNum(currentNum+1);
	      }
	      totalOrderNum++;
	      // Rounded to two decimals after each step; for example 12.5 plus 3.35 gives 15.85.
	      totalOrderAmount=MathHelper.round2(MathHelper.add(totalOrderAmount,dish.getPrice()));
      }
	  
	  /**
	   * Lowers the quantity by one. When it reaches 0, the order is removed from both maps and
	   * from the list, found there by dish id. A dish with no order leaves the totals unchanged.
	   */
	  private void subShopOrder(Dish dish){
	      long dishId=dish.getId();
		  ShopOrder orderItem=shopOrderArray.get(dishId);
	      if(orderItem!=null){
	    	 int currentNum=orderItem.getNum();
	    	 currentNum--;
	    	 if(currentNum<=0){
	    		shopOrderArray.remove(dishId);
	    		expandShowArray.remove(dishId);
	    		int index = 0;
	    		for(int i=0;i<shopOrderList.Length();i++){
	    			if(shopOrderList.getByPos(i).getDishId()==dishId){
	    				index = i;
	    				break;
	    			}
	    		}
	    		shopOrderList.getShopOrderList().remove(index);
	    	 }else{
	    	    orderItem.setNum(currentNum);
	    	 }
	    	 totalOrderNum--;
	         // For example, 15.85 minus 3.35 gives 12.5 after rounding.
	         totalOrderAmount=MathHelper.round2(MathHelper.subtract(totalOrderAmount,dish.getPrice()));
	      }
	  }
	  
	  /**
	   * Drops the whole order. The quantity and the rounded price times quantity come off the
	   * totals; for example price 4.5 with quantity 3 removes 13.5. The list entry is found by
	   * dish id.
	   */
	  private void removeShopOrder(Dish dish){
	    	long dishId=dish.getId();
			ShopOrder orderItem=shopOrderArray.get(dishId);
		    if(orderItem!=null){ 
		        totalOrderNum=totalOrderNum-orderItem.getNum();
		        totalOrderAmount=MathHelper.round2(MathHelper.subtract(totalOrderAmount,MathHelper.round2(MathHelper.multiply(dish.getPrice(),orderItem.getNum()))));
		        shopOrderArray.remove(dishId);
		        expandShowArray.remove(dishId);
		    	int index = 0;
		    	for(int i=0;i<shopOrderList.Length();i++){
		    		if(shopOrderList.getByPos(i).getDishId() == dishId){
		    			index = i;
		    			break;
		    		}
		    	}
		    	shopOrderList.getShopOrderList().remove(index);
		    }		    
	    }
	}
	
	/**
	 * go to the order confirm page, or to the login page when not logged in,
	 * when click the shopping element under the panel of bottom. 
	 *
	 */
	private class SelectFinishListener implements OnClickListener{
		@Override
		public void onClick(View v){
			try {
				AppContext mAppContext=AppContext.getAppContext();
				// A logged-in user goes straight to order confirmation with the shop and the cart.
				// Otherwise the shop and cart are saved through saveObject under
				// ShopDishOrderData's key, and the login screen opens with the SELECT_DISH_OK
				// login type.
				if(mAppContext.isLogin()){
					Bundle bundle=new Bundle();
					// This key string names MainFragment, not this class.
					bundle.putSerializable("com.obreto.netops.app.ui.fragment.MainFragment.CURRENT_SHOP_KEY", shop);
					bundle.putSerializable(SHOP_ORDER_LIST_KEY,shopOrderList);
					UIHelper.startNewActivity(getActivity(),OrderConfirmActivity.class,bundle);
				}else{
					ShopDishOrderData data=new ShopDishOrderData(shop,shopOrderList);
					mAppContext.setLoginType(ConstantHelper.LoginType.SELECT_DISH_OK.getValue());
	                mAppContext.saveObject(data,ShopDishOrderData.getLocalFileKey());
                    Bundle bundle=new Bundle();
                    bundle.putInt("com.obreto.netops.app.ui.LoginActivity.LoginTypeKey", ConstantHelper.LoginType.SELECT_DISH_OK.getValue());
	                UIHelper.startNewActivity(getActivity(),LoginActivity.class,bundle);
				}
			} catch (Exception e) {
				String ex=BaseException.uploadException(ErrorInfo.KEY_25007, e);
				UIHelper.ToastMessage(getActivity(),ex);
			}		
		}
	}
	
	private class ReloadClickListener implements OnClickListener{
	    @Override
	    public void onClick(View v) {	
		   // Repeats the initial load; the flags are set before each task is submitted so the
		   // poller cannot see them clear before the task has run.
		   if(shop!=null){
			   if(threadPool!=null){
	           //开启线程池
			    isDishCategoryLoading=true;
			    threadPool.execute(new LoadDishCategoryThread(shop.getId(),loadDishCategoryHandler));
			    isDishLoading=true;
		        threadPool.execute(new LoadDishThread(shop.getId(),loadDishHandler));
			   }
			   // Message 21 starts the LoadDataHandler polling chain after 10 ms.
			   Message msg=loadDataHandler.obtainMessage(21); 
			   loadDataHandler.sendMessageDelayed(msg, 10L); 
		   }
		}
	}
	    	
	/**
	 * Wait for the loading of data and initialize UI Elements 
	 *
	 */
	@SuppressLint("HandlerLeak") private class LoadDataHandler extends Handler{
		private WeakReference<DishListFragment> weakReference;
		
        protected LoadDataHandler(WeakReference<DishListFragment> wk){
        	this.weakReference=wk;
        }
        
        
		@Override
        public void handleMessage(Message msg){
			try {
				DishListFragment refFragment=weakReference.get();
				if(refFragment!=null){
				  // Any queued 21 is removed first, so a reload during polling leaves a single
				  // polling chain.
				  if(refFragment.loadDataHandler.hasMessages(21)){
				    refFragment.loadDataHandler.removeMessages(21);
				  }
        		  // Re-posts itself every 10 ms while either load is pending. Because both load
        		  // handlers clear their flags in finally, the chain also ends after a failed
        		  // load.
        		  if(isDishCategoryLoading ||isDishLoading){
        			  Message newMsg=loadDataHandler.obtainMessage(21); 
        			  refFragment.loadDataHandler.sendMessageDelayed(newMsg, 10L);
        		  }else{
        			  // initData runs on this handler's thread once both results are stored, and
        			  // only then is the loading view hidden.
        			  initData();
        			  loadingView.setVisibility(View.GONE);
        		  }
        		}
			} catch (Exception e) {
				// A failure while building the UI switches the loading view with showView(false)
				// and reports the error.
				if(loadingView.getVisibility()==View.VISIBLE){
					loadingView.showView(false);
				}
				String ex=BaseException.uploadException(ErrorInfo.KEY_26011, e);
				UIHelper.ToastMessage(getActivity(),ex);
			}
        }
   }
	
	  
	/**
	 * Receive the dish category data loaded by LoadDishCategoryThread   
	 *
	 */
	@SuppressLint("HandlerLeak") private class LoadDishCategoryHandler extends Handler{
		private WeakReference<DishListFragment> weakReference;
		
		protected LoadDishCategoryHandler(WeakReference<DishListFragment> wk){
			this.weakReference=wk;
		}
		
		@Override
        public void handleMessage(Message msg){
			try {
				DishListFragment refFragment=weakReference.get();
				if(refFragment==null){
					return ;
				}
				// Drops queued duplicates of either result code so only the message being handled
				// takes effect.
				if(refFragment.loadDishCategoryHandler.hasMessages(23)){
				    refFragment.loadDishCategoryHandler.removeMessages(23);
				}    
				if(refFragment.loadDishCategoryHandler.hasMessages(24)){
					refFragment.loadDishCategoryHandler.removeMessages(24);
				}    
			    switch(msg.what){
			        // Code 23 carries the category list in the data Bundle; a Bundle without the
			        // key leaves dishCateList unchanged.
			        case 23: 
				        Bundle arg = msg.getData();
					    if(arg!=null){
					        if(arg.containsKey(SHOP_DISH_CATEGORY_LIST_KEY)){
					           dishCateList=(DishCategoryList)arg.getSerializable(SHOP_DISH_CATEGORY_LIST_KEY);        			  
					        }
				       }  
		    	    break;
			        // Code 24 carries a BaseException in obj; its message is toasted and the
			        // loading view is switched with showView(false).
			        case 24:
    	    			if(loadingView.getVisibility()==View.VISIBLE){
          			       loadingView.showView(false);
    	    			}
				         BaseException ex = (BaseException) msg.obj;
				         UIHelper.ToastMessage(getActivity(),ex.getErrorMessage());
    	    		break;
    	        default:
    	    		break; 
                }
			} catch (Exception e) {
				if(loadingView.getVisibility()==View.VISIBLE){
					loadingView.showView(false);
				}
				BaseException.uploadException(ErrorInfo.KEY_25010, e);
			}finally{
     			// Cleared on every path, including failures, so LoadDataHandler stops waiting.
     			isDishCategoryLoading=false;
			}
        }
	}
	
	/**
	 * Receive the dish data loaded by LoadDishThread   
	 *
	 */
	@SuppressLint("HandlerLeak") private class LoadDishHandler extends Handler{
		private WeakReference<DishListFragment> weakReference;
		
		protected LoadDishHandler(WeakReference<DishListFragment> wk){
			this.weakReference=wk;
		}
		
		@Override
        public void handleMessage(Message msg){
			try {
				DishListFragment refFragment=weakReference.get();
				if(refFragment==null){
					return ;
				}
				// Same protocol as the category handler, with code 3 for the dish list in the
				// Bundle and code 4 for a BaseException in obj.
				if(refFragment.loadDishHandler.hasMessages(3)){
				    refFragment.loadDishHandler.removeMessages(3);
				}    
				if(refFragment.loadDishHandler.hasMessages(4)){
				      refFragment.loadDishHandler.removeMessages(4);
				}    
			    switch(msg.what){
			        case 3: 
				        Bundle arg = msg.getData();
					    if(arg!=null){
					        if(arg.containsKey(SHOP_DISH_LIST_KEY)){
					           dishList=(DishList)arg.getSerializable(SHOP_DISH_LIST_KEY);        			  
					        }
				       }  
		    	    break;
			        case 4:
    	    			if(loadingView.getVisibility()==View.VISIBLE){
          			        loadingView.showView(false);
    	    			}
				         BaseException ex = (BaseException) msg.obj;
				         UIHelper.ToastMessage(getActivity(),ex.getErrorMessage());
    	    		break;
    	        default:
    	    		break; 
                }
			} catch (Exception e) {
				if(loadingView.getVisibility()==View.VISIBLE){
					loadingView.showView(false);
				}
				BaseException.uploadException(ErrorInfo.KEY_25011, e);
			}finally{
      			// Cleared on every path so the polling in LoadDataHandler can finish.
      			isDishLoading=false;
			}
        }
	}
	
	@SuppressLint("HandlerLeak") private class SetShopOrderHandler extends Handler{
	    private WeakReference<DishListFragment> weakReference;
		
		protected SetShopOrderHandler(WeakReference<DishListFragment> wf){
			this.weakReference=wf;
		}
		
		@Override
		public void handleMessage(Message msg){
			try {
				DishListFragment refFragment=weakReference.get();
                if(refFragment!=null){
                    // Because of the else, at most one kind of queued duplicate is removed per
                    // call.
                    if(refFragment.setShopOrderHandler.hasMessages(refFragment.SET_SHOP_ORDER_SUCCESS)){
                  	   refFragment.setShopOrderHandler.removeMessages(refFragment.SET_SHOP_ORDER_SUCCESS);
                    }else if(refFragment.setShopOrderHandler.hasMessages(refFragment.SET_SHOP_ORDER_FAILED)){
                  	   refFragment.setShopOrderHandler.removeMessages(refFragment.SET_SHOP_ORDER_FAILED);
                    }
                    Bundle data=msg.getData();
                    switch(msg.what){
                      case SET_SHOP_ORDER_SUCCESS:
                	    if(data!=null && data.containsKey(DishListFragment.SHOP_ORDER_LIST_KEY)){
                		   ShopOrderList shopOrders=(ShopOrderList)data.getSerializable(SHOP_ORDER_LIST_KEY);
                		   // Nothing happens unless the incoming list is flagged as changed.
                		   if(shopOrders.isShopOrderChanged()){
                               if(shopOrders.Length()>0){         	                		   
                		           List<ShopOrder> orders = shopOrders.getShopOrderList();
                		           if(orders.size()>0){
                		        	  for(ShopOrder order : orders){                        		  
                        		         // Each incoming dish id must already be in
                        		         // shopOrderArray; otherwise shopOrder is null and the
                        		         // NullPointerException is reported by the catch.
                        		         ShopOrder shopOrder=refFragment.shopOrderArray.get(order.getDishId());
                        		         if(shopOrder.getNum().intValue()!=order.getNum().intValue()){
                        			        shopOrder.setNum(order.getNum());
                        		         }
                        		        // Marks the local orders that the incoming list still
                        		        // contains; resetShopOrders clears these marks again.
                        		        shopOrder.setDone(true);
                        		      } 
                		           }
                		           // Local orders are pruned only when the sizes differ. For
                		           // example, local A×2, B×1, C×1 against incoming A×3, C×1 sets A
                		           // to 3, marks A and C, and removes B.
                		           if(shopOrders.Length()!=refFragment.shopOrderList.Length()){
                		        	  List<ShopOrder> deleteOrders = new ArrayList<ShopOrder>();
                		        	  List<ShopOrder> orders2 = refFragment.shopOrderList.getShopOrderList();
                		        	  for(ShopOrder order : orders2){
                		        		  if(!order.isDone()){
                		        			  deleteOrders.add(order);
                		        		  }
                		        	  }
                		        	  if(deleteOrders.size() > 0){
                		        		  refFragment.shopOrderList.getShopOrderList().removeAll(deleteOrders);
                		        	  }
                		           }	
                		        }else{
  	                		       // An empty incoming list empties the local cart.
  	                		       refFragment.shopOrderList.clear();
  	                		    }
                 		        // Rebuilds the maps, the category counts and the totals from the
                 		        // reconciled list, then clears the changed flag on the local list.
                 		        refFragment.resetShopOrders();
                                refFragment.shopOrderList.setShopOrderChanged(false);
                		   }
                      }      
                    break;
                  }
                }
			} catch (Exception e) {
				String ex=BaseException.uploadException(ErrorInfo.KEY_25009, e);
				UIHelper.ToastMessage(getActivity(),ex);
			}
		}
	}
	
	/**
	 * The shop is held in a field set by the private constructor and is also kept in arguments,
	 * so it is restored if the system recreates the fragment.
	 */
	public static DishListFragment newInstance(Shop shop){
		DishListFragment fragment=new DishListFragment(shop);
		Bundle args=new Bundle();
		args.putSerializable(SHOP_ARG_KEY, shop);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Argument key used by newInstance and read back in onCreate.
	 */
	private final static String SHOP_ARG_KEY="com.obreto.netops.app.ui.fragment.DishListFragment.SHOP_ARG_KEY";
	
	/**
	 * The public no-argument constructor is needed when the system re-instantiates the fragment;
	 * shop then comes from the arguments.
	 */
	public DishListFragment(){
	}
	
	private DishListFragment(Shop shop){
		this.shop=shop;
	}
	
	/**
	 * Posts the cart to SetShopOrderHandler so reconciliation runs on that handler's thread.
	 * Before onCreate has created the handler, the call does nothing.
	 */
	public void setShopOrderList(ShopOrderList shopOrders){
	   if(setShopOrderHandler!=null){
	      Message msg=setShopOrderHandler.obtainMessage();
		  if(msg!=null){
		     msg.what=SET_SHOP_ORDER_SUCCESS;
		     Bundle data=new Bundle();
		     data.putSerializable(SHOP_ORDER_LIST_KEY, shopOrders);
		     msg.setData(data);
		     setShopOrderHandler.sendMessage(msg);
		  }
	   }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// When the system has recreated the fragment through the no-argument constructor, shop is
		// restored from the arguments.
		if(shop==null && getArguments()!=null){
			shop=(Shop)getArguments().getSerializable(SHOP_ARG_KEY);
		}
		// Handlers are created on the thread that runs onCreate, so every load result and polling
		// step is handled there.
		loadDataHandler=new LoadDataHandler(new WeakReference<DishListFragment>(this));
		loadDishCategoryHandler= new LoadDishCategoryHandler(new WeakReference<DishListFragment>(this));
		loadDishHandler= new LoadDishHandler(new WeakReference<DishListFragment>(this));
		setShopOrderHandler=new SetShopOrderHandler(new WeakReference<DishListFragment>(this));
		threadPool=Executors.newFixedThreadPool(threadPoolLength);
		Resources res=getResources();
		select_cancel=res.getColor(R.color.textcolor8);
		select_ok=res.getColor(R.color.bgcolor9);
		// On API 21 and above, the two-argument getDrawable is used with a null theme; older
		// versions use the one-argument form.
		if (AppContext.API_21()){
			categoryOpen=res.getDrawable(R.drawable.category,null);
			categoryClose=res.getDrawable(R.drawable.close,null);
			laba=res.getDrawable(R.drawable.laba,null);
			reduce=res.getDrawable(R.drawable.reduce,null);
			notifyArrow=res.getDrawable(R.drawable.right_arrow,null);
		}else{
			categoryOpen=res.getDrawable(R.drawable.category);
			categoryClose=res.getDrawable(R.drawable.close);
			laba=res.getDrawable(R.drawable.laba);
			reduce=res.getDrawable(R.drawable.reduce);
			notifyArrow=res.getDrawable(R.drawable.right_arrow);
		}
	}
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_dish_list, container,false);
		try {
			notifyLayout=(LinearLayout)v.findViewById(R.id.notify_layout);
			notifyLayout.setOnClickListener(new NotifyTextOnClickListener());
			notifyTextView=(TextView)v.findViewById(R.id.notify_textview);
			// The dialog is built once and shown or hidden by NotifyTextOnClickListener.
			mDialog=new AlertDialog.Builder(getActivity()).create();
			dialogView=inflater.inflate(R.layout.notify_content, null);
			dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			notifyContent=(TextView)dialogView.findViewById(R.id.notify_info);
			reduceLayout=(LinearLayout)dialogView.findViewById(R.id.reduce_info_layout);
			reduceContent=(TextView)dialogView.findViewById(R.id.reduce_info);
            dialogView.findViewById(R.id.notify_close_layout).setOnTouchListener(new NotifyDialogOnTouchListener());
	        mDialog.setCanceledOnTouchOutside(true);
		    rootLayout =(LinearLayout)v.findViewById(R.id.dish_list_main);
			dishListContainer=(LinearLayout)rootLayout.findViewById(R.id.dishlist_linearlayout);
			dishCateContainer=(LinearLayout)rootLayout.findViewById(R.id.dishcategory_linearlayout);
			dishListFoot=(LinearLayout)rootLayout.findViewById(R.id.foot_linearlayout);
			shoppingCartContainer=(FrameLayout)rootLayout.findViewById(R.id.shoppingcart_detail_linearlayout);
			cateButton=(Button)v.findViewById(R.id.dishcategory_button);
			cateButton.setOnClickListener(new CateButtonOnClickListener());
			shoppingCartBg =(TextView)shoppingCartContainer.findViewById(R.id.shoppingcart_detail_bg);
			shoppingCartBg.setOnClickListener(new ShoppingCartBgListener());
			shoppingCartPanel=(LinearLayout)shoppingCartContainer.findViewById(R.id.shoppingcart_detail_panel);
			shoppingDownLayout=(LinearLayout)shoppingCartPanel.findViewById(R.id.shoppingcart_down_layout);
			// Consumes every touch on the panel body so that it does not fall through to the
			// background that closes the cart.
			shoppingDownLayout.setOnTouchListener(new OnTouchListener(){
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			shoppingXiaLaLayout=(LinearLayout)shoppingDownLayout.findViewById(R.id.shoppingcart_xiala_layout);
			// A touch going down on this strip closes the open cart panel.
			shoppingXiaLaLayout.setOnTouchListener(new OnTouchListener(){
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action=event.getAction();
		            switch(action){
			           case MotionEvent.ACTION_DOWN:
			        	  if(shoppingCartContainer.getVisibility()==View.VISIBLE){
			    		     shoppingCartPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
			    		     shoppingCartContainer.setVisibility(View.GONE);
			        	  }
		               break;
		            }
					return true;
				}
			});
			shopOrderView=(ListView)shoppingCartPanel.findViewById(R.id.shoppingcart_detail_listview);
	        shopOrderView.setOnItemClickListener(new ShoppingCartChangeListener());
			dishListView =(StickyListHeadersListView)dishListContainer.findViewById(R.id.dishlist_listview);
			View footView=inflater.inflate(R.layout.dish_list_footer, null);
			// Because of this footer, the click listeners compare positions with the adapter
			// count.
			dishListView.addFooterView(footView);
			View emptyView=inflater.inflate(R.layout.empty_dish_list,null);
			dishListView.setEmptyView(emptyView);
			dishListView.setDrawingListUnderStickyHeader(true);
		    dishListView.setAreHeadersSticky(true);
			dishListView.setFastScrollEnabled(false);
			dishListView.setFastScrollAlwaysVisible(false);
			dishListView.setOnStickyHeaderChangedListener(new DishListHeaderChangedListener());
			shoppingCartLayout=(LinearLayout)dishListFoot.findViewById(R.id.shoppingcart_image_linearlayout);
			shoppingCartImageView=(ImageView)shoppingCartLayout.findViewById(R.id.shoppingcart_imageview);
			conditionView=(TextView)dishListFoot.findViewById(R.id.shop_condition_textview);
			dishAmountView=(TextView)dishListFoot.findViewById(R.id.shoppingcart_amount_textview);
			okButton=(Button)dishListFoot.findViewById(R.id.shopping_ok_button);
			okButton.setOnClickListener(new SelectFinishListener());
            detailViewPager=(GeneralViewPager)rootLayout.findViewById(R.id.dish_detail_viewpager);
            // The badge sits on the cart image, and its tag holds the current quantity.
            shoppingCartBadge = new BadgeView(getActivity(), shoppingCartImageView);
	        shoppingCartBadge.setBadgeMargin(0);
	        shoppingCartBadge.setTextSize(12.0F);
	        shoppingCartBadge.setTag(0);
	        dishCateView=(ListView)dishCateContainer.findViewById(R.id.dishcategory_listview); 
	        View footView2=inflater.inflate(R.layout.dish_category_list_footer, null);
	        dishCateView.addFooterView(footView2);
	        dishCateView.setOnItemClickListener(new DishCateListViewClickListener());
			dishListFoot.setOnClickListener(new FootClickListener());
			dishListView.setOnItemClickListener(new DishListViewClickListener());
			loadingView=(LoadingView)v.findViewById(R.id.loading_view);
			loadingView.setOnReloadClickListener(new ReloadClickListener());
			// The loading view stays up until LoadDataHandler finishes; with a null shop nothing
			// is loaded and it remains visible.
			loadingView.setVisibility(View.VISIBLE);
			 if(shop!=null){				   
			     //开启线程池
				 if(threadPool!=null){
					isDishCategoryLoading=true;
					threadPool.execute(new LoadDishCategoryThread(shop.getId(),loadDishCategoryHandler));
					isDishLoading=true;
					threadPool.execute(new LoadDishThread(shop.getId(),loadDishHandler));
				 }
			    Message msg=loadDataHandler.obtainMessage(21); 
			    loadDataHandler.sendMessageDelayed(msg, 10L); 
			 }
		} catch (Exception e) {
			String ex=BaseException.uploadException(ErrorInfo.KEY_25002, e);
			UIHelper.ToastMessage(getActivity(),ex);
		}
		return v;
	}
	
	/**
	 * Needs initData to have run, because it uses the adapters and dishArray. Category counts are
	 * zeroed and everything is rebuilt from shopOrderList; for example, A 2×3.5 plus B 1×4 gives a
	 * quantity of 3 and an amount of 11.0.
	 */
	private void resetShopOrders(){
		if(shopOrderArray!=null){
			shopOrderArray.clear();
		}
		if(expandShowArray!=null){
			expandShowArray.clear();
		}
		int cateLength=0;
        if(dishCateOrderNumArray!=null){
        	cateLength=dishCateOrderNumArray.size();
        }   	
        for(int i=0;i<cateLength;i++){
      	   dishCateOrderNumArray.setValueAt(i, 0);
        }
        int totalNum=0;
        double totalAmount=0;
		if(shopOrderList!=null){
		    List<ShopOrder> shopOrders=shopOrderList.getShopOrderList();   
		    for(ShopOrder shopOrder : shopOrders){
		    	// Clears the marks left by SetShopOrderHandler so they do not affect the next
		    	// reconciliation.
		    	if(shopOrder.isDone()){
		          shopOrder.setDone(false);
		        }      	
		      long dishId=shopOrder.getDishId();
		      shopOrderArray.append(dishId, shopOrder);
		      expandShowArray.append(dishId, false);
		      // Every order's dish must be in dishArray, otherwise this throws.
		      long categoryId=dishArray.get(dishId).getCategoryId();
		      int num=dishCateOrderNumArray.get(categoryId);
		      int index=dishCateOrderNumArray.indexOfKey(categoryId);
		      dishCateOrderNumArray.setValueAt(index, num+shopOrder.getNum());
		      totalNum=totalNum+shopOrder.getNum();
		      totalAmount=MathHelper.round2(MathHelper.add(totalAmount,MathHelper.round2(MathHelper.multiply(shopOrder.getNum(),shopOrder.getPrice()))));
		     }
		}else{
			// With no list at all, an empty one is created so the adapters have something to show.
			shopOrderList=new ShopOrderList();
		}
		
        totalOrderNum=totalNum;
		totalOrderAmount=totalAmount;
        shopOrderChange(totalNum,totalAmount);
		dishCateAdapter.notifyDataSetChanged();
		dishListAdapter.notifyDataSetChanged();
		shopOrderAdapter.setShopOrderList(shopOrderList);
		shopOrderAdapter.notifyDataSetChanged();
	}
	
	private void initData(){         	    
    	List<Long> categoryIdList=dishList.getDishCategoryIdList();
        // Categories with no dishes are dropped, and the filtered list is passed to the dish list
        // before the sections are computed from both.
        dishCateList.removeDishCategoryNotInParams(categoryIdList);
		dishList.setDishCategorySort(dishCateList);
		String reduceInfo="";
        if(shop!=null){
        	String notice=shop.getNotice();
            List<ShopPromotion> proms=shop.getPromotions();
        	// With promotions, the notice line shows one segment per promotion, built from its
        	// satisfy and reduce amounts and joined by semicolons; for two promotions that is
        	// "满A减B;满C减D". Without promotions, the notice text and the speaker icon are shown
        	// instead.
        	if(proms!=null && proms.size()>0){
        		StringBuilder sb=new StringBuilder();
        		for(ShopPromotion promotion : proms){
        			sb.append("满");
        			sb.append(promotion.getSatisfyAmount());
        			sb.append("减");
        			sb.append(promotion.getReduceAmount());
        			sb.append(";");
        		}
        		// Removes the trailing semicolon added after the last promotion.
        		if(sb.length()>1){
        			sb.deleteCharAt(sb.length()-1);
        			reduceInfo=sb.toString();
        		}
    			reduceLayout.setVisibility(View.VISIBLE);
    			notifyTextView.setCompoundDrawablesWithIntrinsicBounds(reduce, null, null, null);
    			notifyTextView.setText(reduceInfo);
                reduceContent.setText(reduceInfo);
    			notifyContent.setText(notice);
        	}else{
    			reduceLayout.setVisibility(View.GONE);
    			notifyTextView.setCompoundDrawablesWithIntrinsicBounds(laba,null,null,null);
    			notifyTextView.setText(notice);
    			reduceContent.setText(reduceInfo);
    			notifyContent.setText(notice);
        	}
        	// Shows the shop's minimum order amount, which shopOrderChange also uses to enable
        	// okButton.
        	conditionView.setText("满"+shop.getSendFee()+"元起送");
        }
        
		if(shopOrderList==null){
		   shopOrderList=new ShopOrderList();
		}
		// Fresh arrays on every run, so a reload rebuilds all category-keyed state.
		dishSectionArray=new LongSparseArray<DishSection>();
		dishCateOrderNumArray=new LongSparseArray<Integer>();
		dishCateIndexArray=new LongSparseArray<Integer>();
		List<DishCategory> categories=null;
		if(dishCateList!=null){
		   categories=dishCateList.getDishCateList();
		}else{
		   categories= new ArrayList<DishCategory>();
		}
		int i=0;
		DishSection dishSection;
		for(DishCategory category : categories){
			Long cateId=category.getId();
			// The category whose id is 0, if any, becomes selectedCategory.
			if(cateId==0){
			    selectedCategory=category;
			}
			dishSection=new DishSection(category.getName(),0,0);
			dishSectionArray.append(cateId, dishSection);
			dishCateOrderNumArray.append(cateId, 0);
			dishCateIndexArray.append(cateId, i++);
		}
		dishArray=new LongSparseArray<Dish>();
		// The category button is hidden, but keeps its space, when there are no dishes.
		if(dishList!=null && dishList.Length()>0){
			cateButton.setVisibility(View.VISIBLE);
			List<Dish> dishs=dishList.getDishList();
			if(dishs!=null){
				for(Dish dish : dishs){
					dishArray.append(dish.getId(), dish);
				}
			}
		}else{
			cateButton.setVisibility(View.INVISIBLE);
		}
		shopOrderArray=new LongSparseArray<ShopOrder>();
		expandShowArray=new LongSparseArray<Boolean>();
		List<ShopOrder> shopOrders = shopOrderList.getShopOrderList();
	    int index;
	    int num;
		totalOrderNum=0;
		totalOrderAmount=0;
		// Existing cart entries survive a reload. An entry whose dish is not in dishArray still
		// counts in the totals but not in any category count.
		for(ShopOrder shopOrder : shopOrders){
			 long dishId=shopOrder.getDishId();
			 shopOrderArray.append(dishId, shopOrder);
			 expandShowArray.append(dishId, false);
			 Dish dish=dishArray.get(dishId);
			 if(dish!=null){
			     index=dishCateOrderNumArray.indexOfKey(dish.getCategoryId());
			     num=dishCateOrderNumArray.valueAt(index);
			     dishCateOrderNumArray.setValueAt(index, num+shopOrder.getNum());
			 }
		     // The totals are reset before the loop and accumulate over the current orders.
		     totalOrderNum=totalOrderNum+shopOrder.getNum();
		     totalOrderAmount=MathHelper.round2(MathHelper.add(totalOrderAmount,MathHelper.round2(MathHelper.multiply(shopOrder.getNum(),shopOrder.getPrice()))));
		}
		// Section starts must come first because the headers and section counts are derived from
		// them.
		mSectionIndices=getSectionIndices();
        String[] mSectionHeaders =getSectionHeaders(mSectionIndices);
        if(dishCateList!=null && dishCateList.Length()>0){
     	   // The first category starts out as the highlighted one, with 0 used when there is none.
     	   DishCategory currentCategory=dishCateList.getByPos(0);
     	   if(currentCategory!=null) 		   
     	      currentHeaderId=currentCategory.getId();
     	   else
     	      currentHeaderId=0;
        }else{
     	   currentHeaderId=0;
        }
        dishCateAdapter=new DishCategoryListAdapter(getActivity(),dishCateList,dishCateOrderNumArray,dishCateIndexArray);
        dishCateView.setAdapter(dishCateAdapter); 
	    dishListAdapter=new DishListAdapter(getActivity(),dishList,shopOrderArray,mSectionIndices,mSectionHeaders);
	    shopOrderAdapter=new ShopOrderAdapter(getActivity(),shopOrderList,expandShowArray);
	    shopOrderView.setAdapter(shopOrderAdapter);
        // One listener instance serves the dish list, the cart list and the detail pager, so all
        // three go through the same cart logic.
        addSubDeleteListener=new SelectDishListener();
        dishListAdapter.setOnShopOrderChangeListener(addSubDeleteListener);
        dishListView.setAdapter(dishListAdapter);
        shopOrderAdapter.setOnShopOrderChangeListener(addSubDeleteListener);
        detailViewPager.setFocusable(true);
        dishDetailPagerAdapter=new DishDetailPagerAdapter(getActivity(),dishList,shopOrderArray,detailViewPager);
        dishDetailPagerAdapter.setOnShopOrderChangeListener(addSubDeleteListener); 
        detailViewPager.setAdapter(dishDetailPagerAdapter);
		// Sets the initial badge, amount, button and footer state from the totals rebuilt above.
		shopOrderChange(totalOrderNum, totalOrderAmount);
	}
	

 /**
  * Walks categories and dishes in step, expecting dishes grouped by category in category order.
  * Categories X, Y with dishes [X,X,Y,Y,Y] record 0 for X; at position 2 the mismatch records 2
  * for Y and breaks; Y's pass then runs to the end, giving [0,2].
  */
 private int[] getSectionIndices(){
	   ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
	   int j;
	   int currentIndex=0;
	   long currentDishCateId;
	   int cateLength,dishLength;
	   if(dishCateList!=null){
	      cateLength=dishCateList.Length();
	   }else{
		  cateLength=0;
	   }
	   if(dishList!=null){
	      dishLength=dishList.Length();
	   }else{
	      dishLength=0;
	   }
	   DishCategory currentCategory;
	   long currentCateId;
	   for (int i = 0; i < cateLength; i++) {
		   if(dishCateList!=null){
		      currentCategory=dishCateList.getByPos(i);
		      if(currentCategory!=null){
		        currentCateId=currentCategory.getId();
			    for(j=currentIndex;j<dishLength;j++){
			    	// Position 0 is recorded only on the first pass and assigned to the first
			    	// category.
			    	if(j==0){
			    	   sectionIndices.add(j);
			    	   dishSectionArray.get(currentCateId).setSectionIndex(j);
			    	}
				    currentDishCateId=dishList.getByPos(j).getCategoryId();
				    if(currentDishCateId==currentCateId){
					   currentIndex++;
				    }else if(!sectionIndices.contains(j)){
					   sectionIndices.add(j);
			           dishSectionArray.get(currentDishCateId).setSectionIndex(j);
			           break;
				    }
			    }
		      }
		   }
	   }
	   int[] sections=new int[sectionIndices.size()];
       for (int i = 0; i < sections.length; i++) {
           sections[i] = sectionIndices.get(i);
       }
       return sections;
   }
    
   /**
    * A section's count is the gap to the next start, and the last section runs to the end of the
    * list. With [0,2] and 5 dishes the counts are 2 and 3, giving "X(2)" and "Y(3)"; the counts
    * are also stored in the DishSections.
    */
   private String[] getSectionHeaders(int[] mSectionIndices){
	   String[] sectionHeaders = new String[mSectionIndices.length];
	   for (int i = 0; i < mSectionIndices.length; i++) {
		   if(dishList!=null){
		       Dish dish=dishList.getByPos(mSectionIndices[i]);
		       if(dish!=null){
		          long cateId=dish.getCategoryId();
		          DishSection instance=dishSectionArray.get(cateId);
		          int k=0;
		          if(i<mSectionIndices.length-1){
		             k=mSectionIndices[i+1]-mSectionIndices[i];
		          }else{
		             k=dishList.Length()-mSectionIndices[i];
		          }
		          instance.setCount(k);
		          sectionHeaders[i]=new StringBuilder(String.valueOf(instance.getCateName()))
		        		            .append("(")
		        		            .append(instance.getCount())
		        		            .append(")")
		        		            .toString();
		       }
	      }
	   } 
	   return sectionHeaders;
  }
   
   
   /**
    * Refreshes the badge, the amount text and okButton from the given totals. The amount is
    * printed with String.valueOf, so 12.0 shows as "12.0元".
    */
   public void shopOrderChange(int totalQty,double totalAmount){
	   shoppingCartBadge.setTag(totalQty);
	   shoppingCartBadge.setText(String.valueOf(totalQty));
	   shoppingCartBadge.setBadgePosition(2);
	   shoppingCartBadge.setTextSize(12.0F);
	   dishAmountView.setText(new StringBuilder(String.valueOf(totalAmount))
		                      .append("元")
		                      .toString());
	   // okButton is enabled only when the amount reaches the shop's send fee; with a fee of 20,
	   // 15.85 keeps it disabled. The colour changes only on a transition. Needs shop to be
	   // non-null.
	   if(totalAmount<shop.getSendFee()){
		   if(okButton.isEnabled()){
			  okButton.setEnabled(false);
			  okButton.setBackgroundColor(select_cancel);
		   }
	   }else{
		   if(!okButton.isEnabled()){
			  okButton.setEnabled(true);
			  okButton.setBackgroundColor(select_ok);
		   }
	   }
	   // An empty cart hides the badge and the footer, and closes the cart panel if it is open.
	   if(totalQty>0){
		   if(!shoppingCartBadge.isShown()){
		      shoppingCartBadge.show();
		   }
		   dishListFoot.setVisibility(View.VISIBLE);
	   }else{
		   shoppingCartBadge.hide();
		   if(shoppingCartContainer.getVisibility()==View.VISIBLE){
		        shoppingCartPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out));
		 		shoppingCartContainer.setVisibility(View.GONE);
		   }	   
		   dishListFoot.setVisibility(View.GONE);
	   }
   }
   
   public int getOrderNum(){
	   return totalOrderNum;
   }
   
   public double getOrderAmount(){
	   return totalOrderAmount;
   }
   
   public void closeDetailViewpager(){
	   // Hides the detail pager only if it is currently shown.
	   if(detailViewPager.isShown()){
		  detailViewPager.setVisibility(View.GONE);
	   }
   }
   
   public boolean isDetailViewpagerShown(){
	  // Returns false before the views have been created.
	  return   detailViewPager!=null? detailViewPager.isShown():false;
   }

	@Override
	public void onPause() {
		super.onPause();
		// Page-timing analytics, paired with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd(mpageName);
	}
   @Override
   public void onResume() {
	   super.onResume();
	   MobclickAgent.onPageStart(mpageName);
   }
}
