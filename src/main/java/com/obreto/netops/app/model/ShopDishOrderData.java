/*
 * Pairs a Shop with a ShopOrderList and builds the key under which that pairing is stored for the
 * shop currently held by AppContext.
 */
package com.obreto.netops.app.model;

import com.obreto.netops.app.main.AppContext;

public class ShopDishOrderData extends EntityModel{
	private static final long serialVersionUID = 1L;
	public static final String SHOP_DISH_ORDER_DATA_KEY = "com.obreto.netops.app.model.ShopDishOrderData.key";
	
	private Shop shop;
	private ShopOrderList shopOrderList;
	
	/**
	 * Appends the current shop's id to the base key, so shop 7 gives the base key plus "_7". With
	 * no current shop the bare key is used, and a shop whose id is null gives "_null".
	 */
	public static String getLocalFileKey()
	{
		AppContext context = AppContext.getAppContext();
		Shop shop = context.getCurrentShop();
		if(shop != null)
			return SHOP_DISH_ORDER_DATA_KEY + "_" + shop.getId();
		else
			return SHOP_DISH_ORDER_DATA_KEY;
	}
	
	public ShopDishOrderData(Shop _shop)
	{
		shop = _shop;
	}
	
	public ShopDishOrderData(Shop _shop, ShopOrderList _shopOrderList)
	{
		shop = _shop;
		shopOrderList = _shopOrderList;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	public Shop getShop() {
		return shop;
	}

	public ShopOrderList getShopOrderList() {
		return shopOrderList;
	}

	public void setShopOrderList(ShopOrderList shopOrderList) {
		this.shopOrderList = shopOrderList;
	}
}
