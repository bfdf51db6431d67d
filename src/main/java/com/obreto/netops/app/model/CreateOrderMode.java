/*
 * Holds an app order being built from a shop and its chosen dishes, and derives the money fields
 * from them. Passing a shop and dish list to the constructor or to setShopAndDishList runs
 * initFeeAgin. That sums the dishes, picks a promotion the dish total reaches, then adds the
 * delivery fee and subtracts the promotion and the coupon to get payMoney. setCoupon does not
 * recalculate, so a coupon set later changes payMoney only at the next initFeeAgin. exameData and
 * isUseableCoupon check the order and a coupon, and return a user-facing message for the first
 * rule that fails.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.common.MathHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @类型名：CreateOrderMode
 * @内容摘要：APP订单操作类
 */
public class CreateOrderMode extends EntityModel {
	private static final long serialVersionUID = 1L;
	private Shop shop;//店铺信息
	private List<ShopOrder> dishList;
	private UserAddress address;
    private String deliveryPeriods;
	private String memo;
	private ConstantHelper.PayType payType;
	
	//计算字段
	private double payMoney;//应付款金额
	/**
	 * True when the shop's post fee was added to payMoney in initFee.
	 */
	private boolean isHasPostFee;//是否需要支付配送费
	private int dishCount;//菜品总数
	/**
	 * Compares the shop's send fee against the dish total before any delivery fee, promotion or
	 * coupon is applied.
	 */
	private boolean isCanCreate;//是否满足起送金额
	//用餐类型
	private ConstantHelper.RepastType repastType;
	//联系人信息
	private String receiveName;
	private String receiveMobile;
	
	// 促销
	private long promId;// 最优促销规则id，没有为-1
	/**
	 * Reduce amount of the chosen promotion, or 0.00 when promId is -1.
	 */
	private double promMoney;// 促销优惠的钱
	private double dishTotalMoney; //菜品总额	
	private double originalMoney;//原始付款额，即商品的总额与配送费之和

	// 优惠券
	private Coupon coupon;
	/**
	 * Starts at -1 and changes only through setCouponsCount; nothing in this class computes it.
	 */
	private int couponsCount = -1;
	
	//实际订单金额，无最优促销及优惠券， 有配送费信息
	private double showMoney;
	
	public Long getTid() {
		return tId;
	}

	public void setTid(Long tid) {
		this.tId = tid;
	}

	private Long tId;
	public CreateOrderMode(){
		
	}
	
	public double getShowMoney() {
		return showMoney;
	}

	/**
	 * Recalculates at once so the computed getters hold values for this shop and dish list.
	 */
	public CreateOrderMode(Shop shop, List<ShopOrder> dishList) {
		//构造方法，实例化的同时构造计算
		this.shop = shop;
		this.dishList = dishList;
		this.initFeeAgin();
	}
	
	public Shop getShop() {
		return shop;
	}
	public void setShop(Shop shop) {
		this.shop = shop;
	}
	public List<ShopOrder> getDishList() {
		return dishList;
	}
	public void setDishList(List<ShopOrder> dishList) {
		this.dishList = dishList;
	}
	public UserAddress getAddress() {
		return address;
	}
	public void setAddress(UserAddress address) {
		this.address = address;
	}
	public String getDeliveryPeriods() {
		return deliveryPeriods;
	}

	public void setDeliveryPeriods(String deliveryPeriods) {
		this.deliveryPeriods = deliveryPeriods;
	}

	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public ConstantHelper.PayType getPayType() {
		return payType;
	}
	public void setPayType(ConstantHelper.PayType payType) {
		this.payType = payType;
	}
	public Double getPayMoney() {
		return payMoney;
	}

	public Boolean getIsHasPostFee() {
		return isHasPostFee;
	}

	public Integer getDishCount() {
		return dishCount;
	}
	public Boolean getIsCanCreate() {
		return isCanCreate;
	}
	public ConstantHelper.RepastType getRepastType() {
		return repastType;
	}
	public void setRepastType(ConstantHelper.RepastType repastType) {
		this.repastType = repastType;
	}
	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getReceiveMobile() {
		return receiveMobile;
	}

	public void setReceiveMobile(String receiveMobile) {
		this.receiveMobile = receiveMobile;
	}
	
	public long getPromId() {
		return promId;
	}

	public double getPromMoney() {
		return promMoney;
	}
	
	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}

	public int getCouponsCount() {
		return couponsCount;
	}

	public void setCouponsCount(int couponsCount) {
		this.couponsCount = couponsCount;
	}

	/**
	 * Same recalculation as the constructor, for an instance first built empty and filled in
	 * later.
	 */
	public void setShopAndDishList(Shop shop, List<ShopOrder> dishList) {
		//用于外部必要的字段数据成功传递后，作为订单的重新计算
		this.shop = shop;
		this.dishList = dishList;
		this.initFeeAgin();
	}	
	
	/**
	 * The order matters: initBestProm reads the dishTotalMoney that initDishFee writes, and
	 * initFee reads the promId and promMoney that initBestProm writes. With a null shop, or a null
	 * or empty dish list, initDishFee and initFee keep earlier values, while initBestProm still
	 * resets the promotion to none.
	 */
	public void initFeeAgin() {
		//构造订单的初始化操作
		this.initDishFee();//初始化菜单金额
		this.initBestProm();//初始化最优促销
		this.initFee();//初始化其他的费用
	}
	
	/**
	 * dishCount and dishTotalMoney are replaced only inside this guard. Example: two of a dish at
	 * 12.5 plus one at 8 gives dishCount 3 and dishTotalMoney 33.0, summed through MathHelper.
	 */
	private void initDishFee() {
		//初始化：菜单金额操作
		if(this.shop != null && this.dishList != null && this.dishList.size() != 0){
			this.dishCount = 0;
			double all = 0.00;
			for(int i=0; i<this.dishList.size(); i++) {
				this.dishCount += this.dishList.get(i).getNum();
				all = MathHelper.add(all, MathHelper.multiply(this.dishList.get(i).getNum(), this.dishList.get(i).getPrice()));
			}
			this.dishTotalMoney = all;
			
		}
	}
	
	private void initBestProm() {
		// Reset first so a later return or a failed match leaves "no promotion" rather than an
		// earlier choice.
		this.promId = -1;
		this.promMoney = 0.00;
		if(this.shop == null || shop.getPromotions() == null || shop.getPromotions() == null || this.getShop().getPromotions().size() == 0) return;
		
		//初始化：最优促销金额计算操作
		List<ShopPromotion> shopProms = this.shop.getPromotions();//获取该店铺的所有优惠活动设置
		// Sorts and reverses the list in place, then takes the first promotion whose satisfy
		// amount the dish total reaches. E.g. with thresholds ordered 50 then 20 and a dish total
		// of 40, the 50 rule is skipped and the 20 rule is taken.
		Collections.sort(shopProms);
		Collections.reverse(shopProms); //倒序排列
		for(int i = 0; i < shopProms.size(); i++) {
			// 排序后倒序，选择 this.dishTotalMoney >= shopProms.get(i).getSatisfyAmount()的第一个，即
			// 满足促销的最高额度
			if (this.dishTotalMoney >= shopProms.get(i).getSatisfyAmount()) {
				this.promId = shopProms.get(i).getId();
				this.promMoney = shopProms.get(i).getReduceAmount();
				break;
			}
		}	
		//未发现满足的最优促销规则
		if (this.promId <= 0) {
			this.promId = -1;
			this.promMoney = 0.00;
		}
	}
	
	/**
	 * Worked example: dish total 30, send fee 20, free-delivery minimum 50, post fee 5.
	 * isCanCreate is true, the fee is added for 35 and showMoney is 35. A promotion of 3 gives 32,
	 * and a coupon of 10 gives 22.
	 */
	private void initFee() {
		//初始化：配送金额计算，应付款金额
		if (this.shop != null && this.dishList != null && this.dishList.size() != 0){
			this.payMoney = this.dishTotalMoney;//应付款额度使用商品金额初始化
			
			//初始化：是否满足起送金额
			if (this.shop != null && shop.getSendFee() <= payMoney) {
				this.isCanCreate = true;
			} else {
				this.isCanCreate = false;
			}

			//初始化：配送费处理
			if (this.shop.getMinTradeFeeForFree() == null || this.shop.getMinTradeFeeForFree() <= 0 
					|| this.shop.getMinTradeFeeForFree() > payMoney) 
			{
				this.isHasPostFee = true;
				this.payMoney = MathHelper.add(this.payMoney, this.shop.getPostFee());
			} else {
				this.isHasPostFee = false;
			}

			// 付款金额的展示
			this.showMoney = this.payMoney;
			
			// 使用促销是否优惠完了钱
			if (this.promId > 0) {
				this.payMoney -= this.promMoney;
				//如果使用了促销，就不能使用优惠券
				if(this.coupon != null && this.coupon.getType().intValue() == 1){
					this.coupon = null;
				}
			}
			
			// 使用优惠券是否优惠完了钱
			if (this.coupon != null && this.coupon.getId() > 0) {
				this.payMoney -= this.coupon.getAmount();
			}
			
			// 不能为负
			if (this.payMoney <= 0) {
				this.payMoney = 0.01;
			}
		}
	}
	
	/**
	 * Runs the checks in order and returns the first failure message, or "" when every check
	 * passes. The do/while(false) only wraps the checks in one block. Time checks run only for
	 * PickUp and TakeAway orders.
	 */
	public String exameData() {
        //审核订单数据的准确性
		do {
			if (this.shop == null || this.shop.getId() == null || this.shop.getId() <= 0 ) {
				return "请重新登录";
			} 
			if (this.dishList == null || this.dishList.size() == 0) {
				return "请选择菜品";
			}
			if (this.dishList.size() > 20) {
				return "单次下单，最多可预订20个菜品";
			}
			for(int i=0; i<this.dishList.size(); i++) {
				if (this.dishList.get(i).getNum() > 999) {
					return String.format("菜品:%s 份数不能超过999~", this.dishList.get(i).getDishName());
				}
			}

			if (this.getRepastType() == ConstantHelper.RepastType.PickUp) {
				if (this.getReceiveName() == null || "".equals(this.getReceiveName())) {
					return "请输入联系人";
				}
				if (this.getReceiveMobile() == null || "".equals(this.getReceiveMobile())) {
					return "请输入联系人手机号码";
				}
				
				Date curDate = new Date(System.currentTimeMillis());
				Calendar timerCalendar = Calendar.getInstance();
				timerCalendar.setTime(curDate);
				String timeString = "";
				// The dinner end time is used if it is not "0000", else the lunch end time. When
				// both are "0000" no time is left and the order is refused. Both values are
				// dereferenced, so they must not be null.
				if (!this.shop.getDinnerEndTime().equals("0000")){
					timeString = this.shop.getDinnerEndTime();
				} else if (!this.shop.getLunchEndTime().equals("0000")) {
					timeString = this.shop.getLunchEndTime();
				}
				
				if ("".equals(timeString)) {
					return "啊哦，已超过到店时间了";
				}
				
				// Builds today at the HHmm end time; e.g. "2130" becomes today 21:30:00. Calendar
				// months count from 0, hence the +1.
				Date endTime = DateHelper.strToDateLong(String.format("%d-%d-%d %s:%s:00", 
						timerCalendar.get(Calendar.YEAR),
						timerCalendar.get(Calendar.MONTH) + 1,
						timerCalendar.get(Calendar.DAY_OF_MONTH),
						timeString.substring(0,2),
						timeString.substring(2,4)
						));
				// The order is refused when now is at or after that time.
				if (curDate.compareTo(endTime) >= 0) {
					return "啊哦，已超过到店时间了";
				}
									
				if (this.deliveryPeriods == null || "".equals(this.deliveryPeriods)) {
					return "请选择到店时间";
				}
				
				// deliveryPeriods must look like "start-end" with the end as "HH:mm". E.g.
				// "11:30-12:00" takes "12:00", joins it to "1200", and compares now against today
				// 12:00.
				String[] arr = this.deliveryPeriods.split("-");
				String[] arr2 = arr[1].split(":");
				timeString = arr2[0] + arr2[1];
				endTime = DateHelper.strToDateLong(String.format("%d-%d-%d %s:%s:00", 
						timerCalendar.get(Calendar.YEAR),
						timerCalendar.get(Calendar.MONTH) + 1,
						timerCalendar.get(Calendar.DAY_OF_MONTH),
						timeString.substring(0,2),
						timeString.substring(2,4)
						));
				if (curDate.compareTo(endTime) >= 0) {
					return "啊哦，到店时间已失效，请重新选择~";
				}
			} else if (this.getRepastType() == ConstantHelper.RepastType.TakeAway) {
				// Take-away needs a saved address with a positive id, then runs the same
				// closing-time and period checks as pick-up, with take-away wording.
				if (this.address == null || this.address.getId() == null || this.address.getId() <= 0) {
					return "请选择送餐地址";
				}	
				
				Date curDate = new Date(System.currentTimeMillis());
				Calendar timerCalendar = Calendar.getInstance();
				timerCalendar.setTime(curDate);
				String timeString = "";
				if (!this.shop.getDinnerEndTime().equals("0000")){
					timeString = this.shop.getDinnerEndTime();
				} else if (!this.shop.getLunchEndTime().equals("0000")) {
					timeString = this.shop.getLunchEndTime();
				}
				
				if ("".equals(timeString)) {
					return "啊哦，已超过外卖时间了";
				}
				
				Date endTime = DateHelper.strToDateLong(String.format("%d-%d-%d %s:%s:00", 
						timerCalendar.get(Calendar.YEAR),
						timerCalendar.get(Calendar.MONTH) + 1,
						timerCalendar.get(Calendar.DAY_OF_MONTH),
						timeString.substring(0,2),
						timeString.substring(2,4)
						));
				if (curDate.compareTo(endTime) >= 0) {
					return "啊哦，已超过外卖时间了";
				}

				if (this.deliveryPeriods == null || "".equals(this.deliveryPeriods)) {
					return "请选择送餐时间";
				}
				
				String[] arr = this.deliveryPeriods.split("-");
				String[] arr2 = arr[1].split(":");
				timeString = arr2[0] + arr2[1];
				endTime = DateHelper.strToDateLong(String.format("%d-%d-%d %s:%s:00", 
						timerCalendar.get(Calendar.YEAR),
						timerCalendar.get(Calendar.MONTH) + 1,
						timerCalendar.get(Calendar.DAY_OF_MONTH),
						timeString.substring(0,2),
						timeString.substring(2,4)
						));
				if (curDate.compareTo(endTime) >= 0) {
					return "啊哦，送达时间已失效，请重新选择~";
				}
			}

			if (this.dishList == null || this.dishList.size() == 0) {
				return "请选择菜品";
			}
			// Rejects memos longer than 100 characters; null or empty memos pass.
			if (this.memo != null && !"".equals(this.memo) && this.memo.length() > 100) {
				return "备注只能在100个字符以内";
			}


		} while(false);
		return "";
	}
	
	/**
	 * Returns null when the coupon can be used, otherwise the message for the first rule that
	 * fails. Status 1 is rejected as used and status 2 as expired. A type 1 coupon is refused
	 * while a promotion applies. The threshold check reads dishTotalMoney from the last
	 * recalculation, so call this after initFeeAgin.
	 */
	public String isUseableCoupon(Coupon coupon){
		if(coupon == null){
			return "读取红包信息失败";
		}
		if(coupon.getId() == null || coupon.getId() < 0){
			return "红包无效，请刷新后，重试";
		}
		
		if(coupon.getStatus() == 1){
			return "红包已使用";
		}else if(coupon.getStatus() == 2){
			return "红包已过期";
		}

		if(this.getPromId() > 0
				&& coupon.getType() == 1){
			return String.format("%s不能与其他减免活动同时使用", coupon.getName());
		}
		if(this.dishTotalMoney < coupon.getSatisfyAmount()){
			return "订单未满足红包启用金额";
		}
		// Also refuses a coupon whose expiry time is earlier than now, even if its status is not
		// 2.
		if(DateHelper.getNow().compareTo(coupon.getExpired()) > 0){
			return ("红包已过期");
		}
		return null;
	}
}
