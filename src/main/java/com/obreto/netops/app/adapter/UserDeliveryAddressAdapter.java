/*
 * Backs a ListView of delivery addresses whose rows can be swiped sideways to reveal delete and
 * edit buttons, or tapped to select an address. getView binds each row, marks the address chosen
 * in the app's create-order mode, and asks the RefreshDataCallBack for more data as the list nears
 * its end. Each row's touch listener scrolls the row with the finger. On release, a short drag
 * selects the row, while a longer one can start a MyThread that posts small scroll steps to
 * MyHandler, which slides the row back to zero on the thread that built the adapter. The shared
 * isMoving flag, set through the ThreadCallBack methods, blocks touch handling while that slide
 * runs.
 */
package com.obreto.netops.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.interfaces.RefreshDataCallBack;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.UserAddress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserDeliveryAddressAdapter extends BaseAdapter implements ThreadCallBack {
	/**
	 * Each instance keeps its own list, created empty in its constructor.
	 */
	private List<UserAddress> list_Address;

	/**
	 * isMoving is true while a MyThread slide runs, and the touch listener ignores events until
	 * toBack clears it. downX is where the current touch began, moveX is the last finger x seen,
	 * and x is the row's running offset, which is negative when the row is scrolled left.
	 */
	private boolean isMoving = false;
	private float downX = 0f;
	private float moveX = 0f;
	private float x = 0f;

	/**
	 * Static, and negative until the first getView measures the button panel. It then holds minus
	 * that width (for example -160 for a 160 px panel) and is shared by every adapter instance
	 * from then on.
	 */
	private static float MOVE_LEFT_MAX = -1f;
	/**
	 * Furthest the row may be dragged right, in pixels.
	 */
	private static final float MOVE_RIGHT_MAX = 50f;
	/**
	 * Pixels per scroll step posted by MyThread.
	 */
	private static final int MOVE_SPEED = 2;
	private LayoutInflater mInflater;

	/**
	 * The row touched most recently; touching another row snaps this one back to scroll 0, so only
	 * one row is open at a time.
	 */
	private View lastSelectedView;

	private Context mContext;
	private OperateAddress mOperateAddress;
	/**
	 * One handler is shared by all rows, and it scrolls only the view last passed to setVeiw.
	 */
	private MyHandler mHandler;
	private boolean isSelectForOrder;
	private ListView mListView;
	private RefreshDataCallBack mRefreshDataCallBack;
	private static final int WHAT_MOVE_KEY = 1;

	/**
	 * Total number of addresses known to the data source; -1 means not yet known.
	 */
	private int dbCount = -1;

	private AppContext mAppContext;

	public UserDeliveryAddressAdapter(Context context, OperateAddress deleteAddress, boolean isSelectForOrder,
			ListView mListView, RefreshDataCallBack mRefreshDataCallBack) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mOperateAddress = deleteAddress;
		list_Address = new ArrayList<UserAddress>();
		this.isSelectForOrder = isSelectForOrder;
		this.mListView = mListView;
		this.mRefreshDataCallBack = mRefreshDataCallBack;
		this.mHandler = new MyHandler(context);
		this.mAppContext = AppContext.getAppContext();
	}

	/**
	 * Replaces the contents with the given items; null leaves the list as it is. The adapter does
	 * not notify the ListView itself.
	 */
	public void updateListData(ArrayList<UserAddress> updateAddresses) {
		if (updateAddresses != null) {
			list_Address.clear();
			for (int i = 0; i < updateAddresses.size(); i++) {
				list_Address.add(updateAddresses.get(i));
			}
		}
	}

	/**
	 * Appends in order for paging; the argument must not be null.
	 */
	public void addData(ArrayList<UserAddress> addData) {
		for (int i = 0; i < addData.size(); i++) {
			list_Address.add(addData.get(i));
		}
	}

	/**
	 * position must lie within 0..getCount()-1.
	 */
	public void removeItem(int position) {
		list_Address.remove(position);
	}

	public void setDBCount(int dbCount) {
		this.dbCount = dbCount;
	}

	public int getDBCount() {
		return dbCount;
	}

	/**
	 * True only when the total is known and rows remain to load: dbCount 25 with 20 loaded gives
	 * true, and with 25 loaded gives false.
	 */
	public boolean isCanQuery() {
		if (dbCount < 0) {
			return false;
		}
		if (getCount() < dbCount) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getCount() {
		return list_Address.size();
	}

	public ArrayList<UserAddress> getTotal() {
		// This cast works only while the list is the ArrayList made in the constructor;
		// callers get the live list, not a copy.
		return (ArrayList<UserAddress>) list_Address;
	}

	@Override
	public Object getItem(int position) {
		return list_Address.get(position);
	}

	/**
	 * Ids come from the address itself, so they follow the item rather than its position.
	 */
	@Override
	public long getItemId(int position) {
		return list_Address.get(position).getId();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Reuses a recycled row and its ItemAddress holder when one is given, otherwise inflates a new
	 * one. The delete and edit buttons keep the row position in their tags, so their listeners,
	 * set again on each bind, forward the current position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemAddress itemAddress;

		if (convertView == null) {
			itemAddress = new ItemAddress();
			convertView = mInflater.inflate(R.layout.fragment_address, null);

			itemAddress.nameTextView = (TextView) convertView.findViewById(R.id.fragment_user_delivery_address_name);
			itemAddress.mobileTextView = (TextView) convertView
					.findViewById(R.id.fragment_user_delivery_address_mobile);
			itemAddress.deleteButton = (Button) convertView
					.findViewById(R.id.fragment_user_delivery_address_delete_Button);
			itemAddress.editButton = (Button) convertView.findViewById(R.id.fragment_user_delivery_address_edit_Button);
			itemAddress.detailTextView = (TextView) convertView
					.findViewById(R.id.fragment_user_delivery_address_detail);
			itemAddress.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.fragment_user_delivery_address_leftlayout);
			itemAddress.rightLayout_button = (LinearLayout) convertView
					.findViewById(R.id.fragment_user_delivery_address_rightlayout);
			itemAddress.rightLayout_image = (RelativeLayout) convertView
					.findViewById(R.id.fragment_user_delivery_address_lastest_select_relativelayout);
			itemAddress.selectedImageView = (ImageView) convertView
					.findViewById(R.id.fragment_user_delivery_address_lastest_select_imageview);
			convertView.setTag(itemAddress);
		} else {
			itemAddress = (ItemAddress) convertView.getTag();
		}
		// measure(0, 0) passes UNSPECIFIED specs, so the panel reports its natural width.
		if (MOVE_LEFT_MAX < 0) {
			int width = 0;
			itemAddress.rightLayout_button.measure(width, width);
			width = itemAddress.rightLayout_button.getMeasuredWidth();

			MOVE_LEFT_MAX = -width;
		}
		UserAddress address = (UserAddress) list_Address.get(position);
		itemAddress.nameTextView.setText(address.getName());
		itemAddress.mobileTextView.setText(address.getMobile());
		itemAddress.detailTextView.setText(ToDBC(address.getAddress()));

		itemAddress.deleteButton.setTag(position);
		itemAddress.editButton.setTag(position);

		// The check mark shows only while a create-order mode exists and its address has the same
		// id as this row.
		if (mAppContext.isExistCreateOrderMode()) {
			if (mAppContext.getCreateOrderMode().getAddress() != null
					&& mAppContext.getCreateOrderMode().getAddress().getId().equals(address.getId())) {
				itemAddress.selectedImageView.setVisibility(View.VISIBLE);
			} else {
				itemAddress.selectedImageView.setVisibility(View.GONE);
			}
		} else {
			itemAddress.selectedImageView.setVisibility(View.GONE);
		}

		itemAddress.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int p = Integer.parseInt("" + v.getTag());
					mOperateAddress.delelte(p);
				} catch (Exception e) {
				}
			}
		});

		itemAddress.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int p = Integer.parseInt("" + v.getTag());
					mOperateAddress.edit(p);
				} catch (Exception e) {
				}
			}
		});

		// A recycled row may still be swiped open from its earlier use, so it is reset before
		// display.
		convertView.scrollTo(0, 0);

		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (lastSelectedView == null) {
						lastSelectedView = v;
					} else if (!lastSelectedView.equals(v)) {
						lastSelectedView.scrollTo(0, 0);
						lastSelectedView = v;
					}
					// All events are dropped during a slide-back, though the listener still
					// returns true. The position p comes from the edit button's tag.
					if (!isMoving) {
						Button mButton = (Button) v.findViewById(R.id.fragment_user_delivery_address_edit_Button);
						ImageView selectedView = (ImageView) v
								.findViewById(R.id.fragment_user_delivery_address_lastest_select_imageview);
						int p = Integer.parseInt("" + mButton.getTag());

						switch (event.getAction()) {
						// x starts from the current scroll negated, so a row already open by 100
						// px starts at -100.
						case MotionEvent.ACTION_DOWN:
							downX = event.getX();
							moveX = event.getX();
							x = -v.getScrollX();
							break;
						// x accumulates the drag, and the row moves only while x stays between
						// MOVE_LEFT_MAX and MOVE_RIGHT_MAX. With MOVE_LEFT_MAX at -160, a finger
						// moving 30 px left scrolls by +30, revealing more of the right panel,
						// until x would pass -160.
						case MotionEvent.ACTION_MOVE:
							x += event.getX() - moveX;
							if (MOVE_LEFT_MAX <= x && x <= MOVE_RIGHT_MAX) {
								float mDistance = event.getX() - moveX;
								moveX = event.getX();
								v.scrollBy(-(int) mDistance, 0);
							}
							moveX = event.getX();
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// On release, x becomes the total drag from ACTION_DOWN; less than 10
							// px on ACTION_UP counts as a tap and selects the row.
							x = event.getX() - downX;
							if (Math.abs(x) < 10) {
								v.scrollTo(0, 0);
								if (event.getAction() == MotionEvent.ACTION_UP) {
									mOperateAddress.select(selectedView, p);
								}
							} else if (x > MOVE_LEFT_MAX && x <= 0) {
								leftToBack(v);
							} else if (x > 0) {
								rightToBack(v);
							}
							break;
						}
					}
				} catch (Exception e) {
				}
				// Returning true consumes every event, so selection reaches the host only through
				// OperateAddress.select.
				return true;
			}
		});

		// end > count-3 and end < count-1 hold together only when end equals count-2. With 10
		// rows, for example, the load is requested while position 8 is the last visible one, and
		// the callback receives the position being bound.
		int end = mListView.getLastVisiblePosition();
		if ((getCount() > 2) && (end > (getCount() - 3)) && (end < getCount() - 1) && (end <= getCount())) {
			mRefreshDataCallBack.refreshData(position);
		}

		return convertView;
	}

	/**
	 * Animates a row back to scroll 0 from a background thread by posting scroll steps; move is
	 * the row's scrollX at release.
	 */
	private static class MyThread extends Thread {
		private MyHandler handler;
		private int move;
		private ThreadCallBack mCallBack;

		public MyThread(MyHandler handler, int move, ThreadCallBack mCallBack) {
			this.handler = handler;
			this.move = move;
			this.mCallBack = mCallBack;
		}

		@SuppressWarnings("static-access")
		public void run() {
			try {
				MoveType type;
				if (move > 0) {
					type = MoveType.Left_To_Back;
				} else {
					type = MoveType.Right_To_Back;
				}
				int mod;
				int mModSpeed;
				int taskCount;
				Message msg;

				mCallBack.beginMove();
				// Splits the distance into whole steps plus a remainder: scrollX 7 gives three
				// steps of -2 and then one of -1, totalling -7. A positive scrollX gets negative
				// steps, and a negative one gets positive steps.
				mod = Math.abs(move);
				mModSpeed = mod % MOVE_SPEED;
				taskCount = (mod - mModSpeed) / MOVE_SPEED;
				for (int i = 0; i < taskCount; i++) {
					msg = handler.obtainMessage();
					msg.what = WHAT_MOVE_KEY;
					if (type == MoveType.Left_To_Back) {
						msg.obj = -MOVE_SPEED;
					} else {
						msg.obj = MOVE_SPEED;
					}
					handler.sendMessage(msg);
					// The 2 ms pause between posts paces the slide.
					Thread.currentThread().sleep(2); // 休眠
				}
				if (mModSpeed > 0) {
					msg = handler.obtainMessage();
					msg.what = WHAT_MOVE_KEY;
					if (type == MoveType.Left_To_Back) {
						msg.obj = -mModSpeed;
					} else {
						msg.obj = mModSpeed;
					}
					handler.sendMessage(msg);
				}
				// isMoving clears once every step has been posted, which may be before the handler
				// has applied them all.
				mCallBack.toBack();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Applies each WHAT_MOVE_KEY step to the current view on the thread whose Looper it was
	 * created on. Messages are dropped once the weakly held context has been collected.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		private View view;
		private WeakReference<Context> owner = null;

		public MyHandler(Context context) {
			owner = new WeakReference<Context>(context);
		}

		public void setVeiw(View view) {
			this.view = view;
		}

		public void handleMessage(Message msg) {
			try {
				if (owner.get() != null) {
					switch (msg.what) {
					case WHAT_MOVE_KEY:
						if (view != null) {
							int move = Integer.parseInt("" + msg.obj);
							view.scrollBy(move, 0);
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A row already at scroll 0 needs no animation.
	 */
	private void leftToBack(View v) {
		int move = v.getScrollX();

		if (move != 0) {
			mHandler.setVeiw(v);
			MyThread thread = new MyThread(mHandler, move, this);
			thread.start();
		}
	}

	/**
	 * Same as leftToBack; MyThread picks the direction from the sign of scrollX.
	 */
	private void rightToBack(View v) {
		int move = v.getScrollX();
		if (move != 0) {
			mHandler.setVeiw(v);
			MyThread thread = new MyThread(mHandler, move, this);
			thread.start();
		}
	}

	@Override
	public void beginMove() {
		isMoving = true;
	}

	@Override
	public void toBack() {
		isMoving = false;
	}

	/**
	 * MyThread chooses the type from the sign of move, and the type sets the sign of each step.
	 */
	enum MoveType {
		Left_To_Back, Right_To_Back
	}

	/**
	 * Converts the full-width forms U+FF01..U+FF5E to ASCII by subtracting 0xFEE0 (65248), so
	 * U+FF21 becomes 'A', and turns the ideographic space U+3000 into a plain space. Other
	 * characters stay as they are, and a null input throws.
	 */
	private String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Implemented by the host to act on a row position; select also receives the row's check-mark
	 * ImageView.
	 */
	public interface OperateAddress {
		void select(View view, int position);

		void delelte(int position);

		void edit(int position);
	}

	/**
	 * View holder kept in each row's tag so recycled rows skip findViewById.
	 */
	private final class ItemAddress {
		TextView nameTextView;
		TextView mobileTextView;
		TextView detailTextView;
		Button deleteButton;
		Button editButton;
		LinearLayout leftLayout;
		LinearLayout rightLayout_button;
		RelativeLayout rightLayout_image;
		ImageView selectedImageView;
	}
}
