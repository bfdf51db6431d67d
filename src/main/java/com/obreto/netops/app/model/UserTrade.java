/*
 * Order record for one user trade, holding order times, payment, shop details and the ordered
 * dishes. The dishes are kept in two forms: JSON text in _orders, which is an ordinary property,
 * and a transient ShopOrder list with a derived description, whose accessors carry @JsonIgnore.
 * dishsSerialize copies the list into the text, and dishDeSerialize rebuilds the list and
 * description from the text. Neither runs on its own, so callers must invoke the direction they
 * need. A static helper drops trades that already appear in another list.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.common.JsonHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UserTrade extends EntityModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Each constant holds exactly the name of the matching property below, e.g. tid is "tid" for
	 * getTid/setTid.
	 */
	public static final String id = "id"; // ID
	public static final String tid = "tid"; // 订单号
	public static final String created = "created"; // 下单的时间
	public static final String modified = "modified"; // 订单修改时间
	public static final String payTime = "payTime"; // 支付生效时间
	public static final String refundTime = "refundTime"; // 退款生效时间
	public static final String acceptTime = "acceptTime"; // 商铺接单生效时间
	public static final String endTime = "endTime"; // 完成时间
	public static final String validTime = "validTime"; // 订单失效时间
	public static final String shopName = "shopName"; // 店铺名称
	public static final String realPayment = "realPayment"; // 实际支付金额(单位：元)
	public static final String isDeleted = "isDeleted"; // 用户是否已删除
	public static final String userId = "userId"; // 用户Id
	public static final String visitorId = "visitorId";
	public static final String status = "status"; // 状态
	public static final String alipayNo = "alipayNo"; // 支付宝交易号
	public static final String shopPicPath = "shopPicPath"; // 店铺图片地址
	public static final String shopPhone = "shopPhone"; // 商铺电话
	public static final String orders = "orders"; // 订单信息
	private Long _id;
	private Long _tid;
	private Date _created;
	private Date _modified;

	private Date _payTime;

	private Date _refundTime;

	private Date _acceptTime;

	private Date _endTime;

	private Date _validTime;

	private Double _realPayment;
	private Integer _isDeleted;
	private Long _userId;
	private Long _visitorId;
	private String _status;
	private String _alipayNo;
	private String _shopName;
	private String _shopPhone;
	/**
	 * Dish lines as JSON text; it differs from _orderDishDetail until dishsSerialize or
	 * dishDeSerialize is called.
	 */
	private String _orders;
	private String _shopPicPath;

	public String getShopPicPath() {
		return _shopPicPath;
	}

	public void setShopPicPath(String _shopPicPath) {
		this._shopPicPath = _shopPicPath;
	}

	/**
	 * Summary built by showDish; refreshed only by setOrderDishDetail and dishDeSerialize, so
	 * setOrders alone leaves it stale.
	 */
	private transient String dishesDescription;

	/**
	 * Parsed dish lines; transient, so Java serialization skips it and carries only the _orders
	 * text.
	 */
	private transient ArrayList<ShopOrder> _orderDishDetail;

	@JsonIgnore
	public ArrayList<ShopOrder> getOrderDishDetail() {
		return _orderDishDetail;
	}

	@JsonIgnore
	public void setOrderDishDetail(ArrayList<ShopOrder> _orderDishDetail) {
		this._orderDishDetail = _orderDishDetail;
		// Recomputed here so the description matches the list just set; the _orders text is not
		// updated.
		this.dishesDescription = showDish();
	}

	@JsonIgnore
	public String getdishesDescription() {
		return dishesDescription;
	}

	public String getAlipayNo() {
		return _alipayNo;
	}

	public void setAlipayNo(String _alipayNo) {
		this._alipayNo = _alipayNo;
	}

	public Date getValidTime() {
		return _validTime;
	}

	public void setValidTime(Date _validTime) {
		this._validTime = _validTime;
	}

	public Long getId() {
		return _id;
	}

	public void setId(Long _id) {
		this._id = _id;
	}

	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long _userId) {
		this._userId = _userId;
	}

	public Long getTid() {
		return _tid;
	}

	public void setTid(Long _tid) {
		this._tid = _tid;
	}

	public Double getRealPayment() {
		return _realPayment;
	}

	public void setRealPayment(Double _realPayment) {
		this._realPayment = _realPayment;
	}

	public Date getCreated() {
		return _created;
	}

	public void setCreated(Date _created) {
		this._created = _created;
	}

	public Integer getIsDeleted() {
		return _isDeleted;
	}

	public void setIsDeleted(Integer _isDeleted) {
		this._isDeleted = _isDeleted;
	}

	public String getStatus() {
		return _status;
	}

	public void setStatus(String _status) {
		this._status = _status;
	}

	public Long getVisitorId() {
		return _visitorId;
	}

	public void setVisitorId(Long _visitorId) {
		this._visitorId = _visitorId;
	}

	public String getShopName() {
		return _shopName;
	}

	public void setShopName(String _shopName) {
		this._shopName = _shopName;
	}

	public String getShopPhone() {
		return _shopPhone;
	}

	public void setShopPhone(String _shopPhone) {
		this._shopPhone = _shopPhone;
	}

	public String getOrders() {
		return _orders;
	}

	public void setOrders(String _orders) {
		this._orders = _orders;
	}

	public Date getModified() {
		return _modified;
	}

	public void setModified(Date _modified) {
		this._modified = _modified;
	}

	public Date getPayTime() {
		return _payTime;
	}

	public void setPayTime(Date _payTime) {
		this._payTime = _payTime;
	}

	public Date getRefundTime() {
		return _refundTime;
	}

	public void setRefundTime(Date _refundTime) {
		this._refundTime = _refundTime;
	}

	public Date getEndTime() {
		return _endTime;
	}

	public void setEndTime(Date _endTime) {
		this._endTime = _endTime;
	}

	public Date getAcceptTime() {
		return _acceptTime;
	}

	public void setAcceptTime(Date _acceptTime) {
		this._acceptTime = _acceptTime;
	}

	public void dishsSerialize() {
		// A null or empty list leaves _orders untouched, so serializing an emptied list keeps the
		// earlier JSON.
		if (_orderDishDetail != null && _orderDishDetail.size() > 0) {
			_orders = JsonHelper.objectToJson(_orderDishDetail);
		}
	}

	public void dishDeSerialize() throws Exception {
		// Null or empty text is skipped, keeping whatever list and description were already set.
		if (_orders != null && !"".equals(_orders)) {
			// A parse failure propagates as the declared Exception before either field is
			// assigned, so both keep their old values.
			_orderDishDetail = (ArrayList<ShopOrder>) JsonHelper.jsonToList(
					_orders, List.class, ShopOrder.class);

			this.dishesDescription = showDish();
		}
	}

	/**
	 * Joins the dish names of the first three lines with commas and appends a suffix when more
	 * lines exist: for [A,B,C,D] the loop appends A,B,C, stops at i=3 with end=3, and returns
	 * "A,B,C" plus the suffix, while [A,B,C] gives just "A,B,C".
	 */
	public String showDish() {
		StringBuilder sb = new StringBuilder();
		int end = 0;
		if (_orderDishDetail == null || _orderDishDetail.size() == 0) {
			return "";
		}

		// 最多显示前三个菜名
		for (int i = 0; i < _orderDishDetail.size(); i++) {
			// end becomes non-zero only when a fourth entry exists, which is what triggers the
			// suffix below.
			if (i > 2) {
				end = i;
				break;
			}

			if (i > 0) {
				sb.append(",");
			}
			sb.append(_orderDishDetail.get(i).getDishName());
		}

		if (_orderDishDetail != null && _orderDishDetail.size() > 0
				&& end > 0) {
			sb.append("等");
		}

		return sb.toString();
	}

	/**
	 * 去除重复的UserTrade
	 * 
	 * @param origin
	 *            原始数据
	 * @param dest
	 *            目标数据
	 * @return 去除重复的内容
	 */
	public static List<UserTrade> removeUserTradeReat(
			List<UserTrade> origin, List<UserTrade> dest) {
		List<UserTrade> list = null;
		// The shortcut returns dest itself rather than a copy, and returns null when dest is null;
		// origin must be non-null, or size() throws.
		if (origin.size() == 0 || dest == null || dest.size() == 0) {
			list = dest;
			return list;
		}

		list = new ArrayList<UserTrade>();
		HashMap<String, UserTrade> map = new HashMap<String, UserTrade>();
		// Keys are userId_id_tid built by string concatenation, so a null part becomes "null";
		// e.g. userId 5, id 10 and tid 100 give "5_10_100".
		for (int i = 0; i < origin.size(); i++) {
			map.put(String.format("%s_%s_%s", origin.get(i).getUserId() + "",
					origin.get(i).getId() + "", origin.get(i).getTid() + ""),
					origin.get(i));
		}

		// Keeps the order of dest and any repeats within dest; only entries whose key appears in
		// origin are dropped.
		for (int i = 0; i < dest.size(); i++) {
			if (!map.containsKey(String.format("%s_%s_%s", dest.get(i)
					.getUserId() + "", dest.get(i).getId() + "", dest.get(i)
					.getTid() + ""))) {
				list.add(dest.get(i));
			}
		}

		return list;
	}
}
