/*
 * Mobile payment contract: setters for active time, fee and trade id, plus check and pay.
 */
package com.obreto.netops.app.interfaces;

/**
* @Description: 移动支付接口
* 
*/
public interface MobilePay {
	public void setActiveTime(String activeTime);
	public void setTotalFee(Double totalFee);
	public void setTid(Long tid);
	public void check();
	public void pay();
}
