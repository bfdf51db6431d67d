/*
 * Validates and carries the fields for creating a trade through the "trade/addTrade" endpoint.
 * checkParam first walks an else-if chain over the order fields and the inherited session fields.
 * It then separately checks either the receiver details or the address, depending on repastType.
 * The last error found is written into the response. Callers fill the fields through the setters
 * before calling checkParam, because validation reads only this object's state.
 */
package com.mivoria.api.request;

import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.response.TradeAddResponse;
import com.mivoria.contants.BaseConstant;
import com.mivoria.enums.ErrorCode;

import org.apache.commons.lang.StringUtils;

public class TradeAddRequest extends MivoriaRequest<TradeAddResponse> {

	private Long addressId;
	private String payment;//支付类型
	private String payType;//支付方式
	private String memo;//备注
	/**
	 * Only checked for being non-empty; its JSON content is neither parsed nor validated here.
	 */
	private String orders;//商品json字符串
	private String deliveryPeriods;//配送时段
	private String receiveName;//接收人姓名
	private String recevieMobile;//接收人电话
	private String repastType;//就餐方式
	private Long couponId;
	private Long promotionId;

	@Override
	public boolean checkParam(MivoriaResponse response) {
		boolean flag = true;
		String errorMsg = null;
		String errorCode = null;

		// Only the first failing check in this chain sets an error; for example, with repastType
		// set but sessionKey empty, KEY_1 is reported and payment is never examined.
		if (StringUtils.isEmpty(repastType)) {
			errorCode = ErrorCode.KEY_313.toString();
			errorMsg = ErrorCode.KEY_313.getValue();	
			flag = false;
		} else if (StringUtils.isEmpty(sessionKey)) {
			errorCode = ErrorCode.KEY_1.toString();
			errorMsg = ErrorCode.KEY_1.getValue();
			flag = false;
		} else if (visitorId == null) {
			// visitorId, userId and sessionKey are not declared in this class, so they come from
			// MivoriaRequest.
			errorCode = ErrorCode.KEY_2.toString();
			errorMsg = ErrorCode.KEY_2.getValue();
			flag = false;
		}else if (userId == null) {
			errorCode = ErrorCode.KEY_3.toString();
			errorMsg = ErrorCode.KEY_3.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.payment)) {
			errorCode = ErrorCode.KEY_302.toString();
			errorMsg = ErrorCode.KEY_302.getValue();	
			flag = false;
		} else if (StringUtils.isEmpty(this.payType)) {
			errorCode = ErrorCode.KEY_303.toString();
			errorMsg = ErrorCode.KEY_303.getValue();	
			flag = false;
		}  else if (StringUtils.isEmpty(this.orders)) {
			errorCode = ErrorCode.KEY_304.toString();
			errorMsg = ErrorCode.KEY_304.getValue();
			flag = false;
		}  else if (StringUtils.isEmpty(this.deliveryPeriods)) {
			errorCode = ErrorCode.KEY_306.toString();
			errorMsg = ErrorCode.KEY_306.getValue();
			flag = false;
		} else if (StringUtils.isEmpty(this.repastType)) {
			errorCode = ErrorCode.KEY_313.toString();
			errorMsg = ErrorCode.KEY_313.getValue();	
			flag = false;
		}

		// This block runs whatever the chain above decided, so its error replaces an earlier one:
		// a request whose repastType equals NUMBER_ONE and which lacks both payment and
		// receiveName reports KEY_314, not KEY_302.
		if (StringUtils.isNotEmpty(this.repastType)) {
			// A repastType equal to the string form of BaseConstant.NUMBER_ONE requires a receiver
			// name and mobile, while any other non-empty value requires addressId instead.
			if (repastType.equals(BaseConstant.NUMBER_ONE.toString())) {
				if (StringUtils.isEmpty(receiveName)) {
					errorCode = ErrorCode.KEY_314.toString();
					errorMsg = ErrorCode.KEY_314.getValue();	
					flag = false;
				} else if (StringUtils.isEmpty(recevieMobile)) {
					errorCode = ErrorCode.KEY_315.toString();
					errorMsg = ErrorCode.KEY_315.getValue();	
					flag = false;
				}
			} else {
				if (addressId == null) {
					errorCode = ErrorCode.KEY_201.toString();
					errorMsg = ErrorCode.KEY_201.getValue();	
					flag = false;
				}
			}
		}

		// The response is touched only when some check failed, so a valid request leaves it as it
		// was.
		if (errorCode != null) {
			response.setErrorCode(errorCode);
			response.setMsg(errorMsg);
		}

		return flag;
	}		

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getDeliveryPeriods() {
		return deliveryPeriods;
	}

	public void setDeliveryPeriods(String deliveryPeriods) {
		this.deliveryPeriods = deliveryPeriods;
	}

	public String getRepastType() {
		return repastType;
	}

	public void setRepastType(String repastType) {
		this.repastType = repastType;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getRecevieMobile() {
		return recevieMobile;
	}

	public void setRecevieMobile(String recevieMobile) {
		this.recevieMobile = recevieMobile;
	}

	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	public Long getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(Long promotionId) {
		this.promotionId = promotionId;
	}

	@Override
	public String readUrl() {
		// The endpoint is the inherited URL prefix with this path appended.
		return URL + "trade/addTrade";
	}

	@Override
	public Class<TradeAddResponse> responseClass() {
		return TradeAddResponse.class;
	}

}
