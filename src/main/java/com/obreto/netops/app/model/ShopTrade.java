/*
 * Holds one trade's header data and its list of ShopOrder lines, exposing each value through
 * getter and setter pairs and a string constant per property name. Nearly every accessor stores or
 * returns its field unchanged, but getPayment and getRealPayment turn null into 0.
 * initDishCountAndMoney walks the order lines and fee fields to fill three derived totals. It has
 * to run before getDishCount, because that getter unboxes a field that stays null until then. The
 * derived totals carry JsonIgnore, so Jackson neither writes nor reads them.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.MathHelper;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/** 订单据头 */
public class ShopTrade extends EntityModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Like the Column constants below, each value equals the name of the bean property it labels;
	 * for example, repastType pairs with getRepastType and setRepastType.
	 */
	public static final String repastType = "repastType";
	public static final String isAcceptOrder = "isAcceptOrder";
	public static final String isAgreeRefund = "isAgreeRefund";
	public static final String sellerMemo = "sellerMemo";

	/** Column propertyName */
	public static final String id = "id";
	/** Column propertyName */
	public static final String userId = "userId";
	/** Column propertyName */
	public static final String visitorId = "visitorId";
	/** Column propertyName */
	public static final String tid = "tid";
	/** Column propertyName */
	public static final String payment = "payment";
	/** Column propertyName */
	public static final String payType = "payType";
	/** Column propertyName */
	public static final String postFee = "postFee";
	/** Column propertyName */
	public static final String created = "created";
	/** Column propertyName */
	public static final String modified = "modified";
	/** Column propertyName */
	public static final String payTime = "payTime";
	/** Column propertyName */
	public static final String refundTime = "refundTime";
	/** Column propertyName */
	public static final String endTime = "endTime";
	/** Column propertyName */
	public static final String status = "status";
	/** Column propertyName */
	public static final String receiverName = "receiverName";
	/** Column propertyName */
	public static final String receiverMobile = "receiverMobile";
	/** Column propertyName */
	public static final String receiverState = "receiverState";
	/** Column propertyName */
	public static final String receiverCity = "receiverCity";
	/** Column propertyName */
	public static final String receiverDistrict = "receiverDistrict";
	/** Column propertyName */
	public static final String receiverAddress = "receiverAddress";
	/** Column propertyName */
	public static final String consignTime = "consignTime";
	/** Column propertyName */
	public static final String shopName = "shopName";
	/** Column propertyName */
	public static final String shopReceiveMobile = "shopReceiveMobile";
	/** Column propertyName */
	public static final String shopAddress = "shopAddress";
	/** Column propertyName */
	public static final String memo = "memo";
	/** 用户下单time start */
	public static final String startCreated = "startCreated";
	/** 用户下单time end */
	public static final String endCreated = "endCreated";
	/** 用户Name*/
	public static final String userName ="userName";
	/** Tab类型  */
	public static final String tabType ="tabType";
	/** 订单详情 */
	public static final String shopOrderList = "shopOrderList";
	/**
	 * Same rule: these two name the _deliveryPeriods and _validTime properties declared further
	 * down.
	 */
	public static final String deliveryPeriods = "deliveryPeriods";
	public static final String validTime = "validTime";
	
	/**
	 * The created-time range bounds and the user name are kept as plain strings; nothing in this
	 * class parses them or reads them in initDishCountAndMoney.
	 */
	private String _startCreated;
	private String _endCreated;
	private String _userName;	
	
	/** Tab类型  */
	private String _tabType;
		
	/** 订单详情 */
	private List<ShopOrder> _shopOrderList;
	private Long _id;
	private Long _visitorId;
	private Long _tid;
	/**
	 * Both are nullable and their getters report null as 0.0, while _postFee, _promotionFee and
	 * _couponFee come back exactly as stored, null included.
	 */
	private Double _payment;
	private Double _realPayment;
	private Integer _payType;
	private Double _postFee;
	private Date _created;
	private Date _modified;
	private Date _payTime;
	private Date _refundTime;
	private Date _endTime;
	private String _status;
	private Long _userId;
	private String _receiverName;
	private String _receiverMobile;
	private String _receiverState;
	private String _receiverCity;
	private String _receiverDistrict;
	private String _receiverAddress;
	private Date _consignTime;
	private String _shopName;
	private String _shopReceiveMobile;
	private String _shopAddress;
	private String _memo;
	
	private Long _promId;
	private Double _promotionFee;
	private Long _couponId;
	private Double _couponFee;
	private Long _shareId;
	private String _shareTitle;
	private String _shareDesc;
	private String _shareUrl;
	private Integer _shareCouponCount;
	
	/**
	 * Primitive, so it reads false until setIsShowCoupon runs; its getter uses the get prefix
	 * rather than is.
	 */
	private boolean _isShowCoupon;
	
	private Date _acceptTime;
	
	private Integer _repastType;
	
	/**
	 * Boxed, so it has three states: null until set, then true or false.
	 */
	private Boolean _isAcceptOrder;
	
	//仅用于商品菜价合计使用
	private Double _dishMoney;
	
	/**
	 * Integer rather than Boolean despite the is prefix; the getter passes it back unchanged, so
	 * null is possible.
	 */
	private Integer _isAgreeRefund;
	private String _sellerMemo;
	/**
	 * Both are transient, so Java serialization skips them and they come back null;
	 * initDishCountAndMoney fills them again.
	 */
	private transient Integer _dishCount;
	private transient Double _dishTotalMoney;
	
	private String _deliveryPeriods;
	private Date _validTime;

	/**
	 * The ternary mixes int and Double, so the result is promoted to double: an unset value
	 * returns as a Double of 0.0 and a set one is unboxed and reboxed.
	 */
	public Double getRealPayment() {
		return _realPayment == null ? 0:_realPayment;
	}
	public void setRealPayment(Double realPayment) {
		this._realPayment = realPayment;
	}
	public boolean getIsShowCoupon() {
		return _isShowCoupon;
	}
	public void setIsShowCoupon(boolean isShowCoupon) {
		this._isShowCoupon = isShowCoupon;
	}
	
	public Long getPromId() {
		return _promId;
	}
	public void setPromId(Long promId) {
		this._promId = promId;
	}
	public Double getPromotionFee() {
		return _promotionFee;
	}
	public void setPromotionFee(Double promotionFee) {
		this._promotionFee = promotionFee;
	}
	public Long getCouponId() {
		return _couponId;
	}
	public void setCouponId(Long couponId) {
		this._couponId = couponId;
	}
	public Double getCouponFee() {
		return _couponFee;
	}
	public void setCouponFee(Double couponFee) {
		this._couponFee = couponFee;
	}
	public Long getShareId() {
		return _shareId;
	}
	public void setShareId(Long shareId) {
		this._shareId = shareId;
	}
	
	public String getShareUrl() {
		return _shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this._shareUrl = shareUrl;
	}
	
	public Integer getShareCouponCount() {
		return _shareCouponCount;
	}
	public void setShareCouponCount(Integer shareCouponCount) {
		this._shareCouponCount = shareCouponCount;
	}
	public String getShareTitle() {
		return _shareTitle;
	}
	public void setShareTitle(String shareTitle) {
		this._shareTitle = shareTitle;
	}
	public String getShareDesc() {
		return _shareDesc;
	}
	public void setShareDesc(String shareDesc) {
		this._shareDesc = shareDesc;
	}
	
	public Date getAcceptTime() {
		return _acceptTime;
	}
	public void setAcceptTime(Date acceptTime) {
		this._acceptTime = acceptTime;
	}
	public Integer getRepastType() {
		return _repastType;
	}
	public void setRepastType(Integer repastType) {
		this._repastType = repastType;
	}		
	
	public Boolean getIsAcceptOrder() {
		return _isAcceptOrder;
	}
	public void setIsAcceptOrder(Boolean isAcceptOrder) {
		this._isAcceptOrder = isAcceptOrder;
	}
	/**
	 * JsonIgnore on both accessors keeps this product-only subtotal out of JSON. It excludes the
	 * post, promotion and coupon fees that initDishCountAndMoney adds to _dishTotalMoney.
	 */
	@JsonIgnore
	public Double getDishMoney() {
		return this._dishMoney;
	}
	@JsonIgnore
	public void setDishMoney(Double _dishMoney) {
		this._dishMoney = _dishMoney;
	}
	
	public Integer getIsAgreeRefund() {
		return _isAgreeRefund;
	}
	public void setIsAgreeRefund(Integer _isAgreeRefund) {
		this._isAgreeRefund = _isAgreeRefund;
	}
	
	public String getSellerMemo() {
		return _sellerMemo;
	}
	public void setSellerMemo(String _sellerMemo) {
		this._sellerMemo = _sellerMemo;
	}
	
	/**
	 * Returns int, so calling it while _dishCount is still null throws NullPointerException; that
	 * is the case before initDishCountAndMoney has run or after deserialization. The setter boxes
	 * its int argument.
	 */
	@JsonIgnore
	public int getDishCount() {
		return this._dishCount;
	}
	@JsonIgnore
	public void setDishCount(int _dishCount) {
		this._dishCount = _dishCount;
	}
	
	@JsonIgnore
	public Double getDishTotalMoney() {
		return this._dishTotalMoney;
	}
	@JsonIgnore
	public void setDishTotalMoney(Double _dishTotalMoney) {
		this._dishTotalMoney = _dishTotalMoney;
	}
	/**
	 * getOrders and setOrder read and write the same _shopOrderList field as getShopOrderList and
	 * setShopOrderList, so a change through either pair shows through the other.
	 */
	public List<ShopOrder> getOrders() {
		return _shopOrderList;
	}
	public void setOrder(List<ShopOrder> shopOrders) {
		this._shopOrderList = shopOrders;
	}
	public String getStartCreated() {
		return _startCreated;
	}
	public void setStartCreated(String startCreated) {
		this._startCreated = startCreated;
	}
	public String getEndCreated() {
		return _endCreated;
	}
	public void setEndCreated(String endCreated) {
		this._endCreated = endCreated;
	}
	
	public String getUserName() {
		return _userName;
	}
	public void setUserName(String userName) {
		this._userName = userName;
	}
	public String getTabType() {
		return _tabType;
	}
	public void setTabType(String tabType) {
		this._tabType = tabType;
	}
	
	public List<ShopOrder> getShopOrderList() {
		return _shopOrderList;
	}
	public void setShopOrderList(List<ShopOrder> shopOrderList) {
		this._shopOrderList = shopOrderList;
	}
	public Long getId() {
		return _id;
	}
	public void setId(Long id) {
		this._id = id;
	}
	public Long getVisitorId() {
		return _visitorId;
	}
	public void setVisitorId(Long visitorId) {
		this._visitorId = visitorId;
	}
	public Long getTid() {
		return _tid;
	}
	public void setTid(Long tid) {
		this._tid = tid;
	}
	/**
	 * Same null-to-0.0 rule as getRealPayment; setPayment still stores null as given.
	 */
	public Double getPayment() {
		return _payment == null ? 0:_payment;
	}
	public void setPayment(Double payment) {
		this._payment = payment;
	}
	public Integer getPayType() {
		return _payType;
	}
	public void setPayType(Integer payType) {
		this._payType = payType;
	}
	public Double getPostFee() {
		return _postFee;
	}
	public void setPostFee(Double postFee) {
		this._postFee = postFee;
	}
	public Date getCreated() {
		return _created;
	}
	public void setCreated(Date created) {
		this._created = created;
	}
	public Date getModified() {
		return _modified;
	}
	public void setModified(Date modified) {
		this._modified = modified;
	}
	public Date getPayTime() {
		return _payTime;
	}
	public void setPayTime(Date payTime) {
		this._payTime = payTime;
	}
	public Date getRefundTime() {
		return _refundTime;
	}
	public void setRefundTime(Date refundTime) {
		this._refundTime = refundTime;
	}
	public Date getEndTime() {
		return _endTime;
	}
	public void setEndTime(Date endTime) {
		this._endTime = endTime;
	}
	public String getStatus() {
		return _status;
	}
	public void setStatus(String status) {
		this._status = status;
	}
	public Long getUserId() {
		return _userId;
	}
	public void setUserId(Long userId) {
		this._userId = userId;
	}
	public String getReceiverName() {
		return _receiverName;
	}
	public void setReceiverName(String receiverName) {
		this._receiverName = receiverName;
	}
	public String getReceiverMobile() {
		return _receiverMobile;
	}
	public void setReceiverMobile(String receiverMobile) {
		this._receiverMobile = receiverMobile;
	}
	public String getReceiverState() {
		return _receiverState;
	}
	public void setReceiverState(String receiverState) {
		this._receiverState = receiverState;
	}
	public String getReceiverCity() {
		return _receiverCity;
	}
	public void setReceiverCity(String receiverCity) {
		this._receiverCity = receiverCity;
	}
	public String getReceiverDistrict() {
		return _receiverDistrict;
	}
	public void setReceiverDistrict(String receiverDistrict) {
		this._receiverDistrict = receiverDistrict;
	}
	public String getReceiverAddress() {
		return _receiverAddress;
	}
	public void setReceiverAddress(String receiverAddress) {
		this._receiverAddress = receiverAddress;
	}
	public Date getConsignTime() {
		return _consignTime;
	}
	public void setConsignTime(Date consignTime) {
		this._consignTime = consignTime;
	}
	public String getShopName() {
		return _shopName;
	}
	public void setShopName(String shopName) {
		this._shopName = shopName;
	}
	public String getShopReceiveMobile() {
		return _shopReceiveMobile;
	}
	public void setShopReceiveMobile(String shopReceiveMobile) {
		this._shopReceiveMobile = shopReceiveMobile;
	}
	public String getShopAddress() {
		return _shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this._shopAddress = shopAddress;
	}
	public String getMemo() {
		return _memo;
	}
	public void setMemo(String memo) {
		this._memo = memo;
	}
	
	public Date getValidTime() {
		return _validTime;
	}
	public void setValidTime(Date validTime) {
		this._validTime = validTime;
	}
	
	public String getDeliveryPeriods() {
		return _deliveryPeriods;
	}
	public void setDeliveryPeriods(String deliveryPeriods) {
		this._deliveryPeriods = deliveryPeriods;
	}
	
	/**
	 * Recomputes all three derived totals from scratch on each call; nothing carries over between
	 * calls.
	 */
	public void initDishCountAndMoney() {
		// Reset first so that a repeat call starts from zero, and so that a null or empty order
		// list yields a count of 0 and a dish money of 0.0.
		_dishCount = 0;
		_dishTotalMoney = 0d;
		_dishMoney = 0d;
			
		/** 菜品 共计*/
		if (_shopOrderList != null && _shopOrderList.size() > 0) {
			// For each line, the count adds getNum and the running total adds getNum times
			// getPrice through MathHelper. If multiply and add return the plain product and sum,
			// lines of (num 2, price 10.0) and (num 1, price 5.5) give a count of 3 and a total of
			// 25.5.
			for (int i = 0; i < _shopOrderList.size(); i++) {
				_dishCount += _shopOrderList.get(i).getNum();
				// 菜品 价格 合计
				_dishTotalMoney = MathHelper.add(_dishTotalMoney, MathHelper.multiply(_shopOrderList.get(i).getNum(), _shopOrderList.get(i).getPrice()));
			}
		}
		// Takes the product-only subtotal before any fees go in, so getDishMoney leaves them out.
		// After this, the post fee, promotion fee and coupon fee are each added to
		// _dishTotalMoney, with null counted as 0.0. Continuing the example, a post fee of 3.0
		// with no promotion or coupon gives 28.5.
		_dishMoney = _dishTotalMoney;
		
		/** 运费*/
		_dishTotalMoney = MathHelper.add(_dishTotalMoney, _postFee == null? 0d:_postFee);
		/** 立减*/
		_dishTotalMoney = MathHelper.add(_dishTotalMoney, _promotionFee == null? 0d:_promotionFee);
		/** 优惠券*/
		_dishTotalMoney = MathHelper.add(_dishTotalMoney, _couponFee == null? 0d:_couponFee);
	}
	
}
