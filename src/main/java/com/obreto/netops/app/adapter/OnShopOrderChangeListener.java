/*
 * Callback receiving an AddSubDelete change for the shop given by shopId.
 */
package com.obreto.netops.app.adapter;

/**
 * Function:订单菜品变化回调
 */
public interface OnShopOrderChangeListener {
    public void onShopOrderChange(AddSubDelete addSubDelete, Long shopId);
}
