/*
 * Groups the app's enumerated codes; each constant carries a fixed int, Integer or String returned
 * by getValue(). getPayType maps a stored pay code back to its PayType. Several enums declare
 * their constants in an order that differs from their codes, so ordinal() cannot stand in for
 * getValue(). AppPayResult carries no code and is identified only by name or ordinal.
 */
package com.obreto.netops.app.common;

/**
 * 常量
 */
public class ConstantHelper {

	/** 支付方式枚举:0-现金,1-支付宝在线支付 */
	public enum PayType {
		/** 现金 */
		PAY_RECEIVE(0),
		/** 支付宝在线支付 */
		PAY_ONLINE_ALIPAY(1);
		
		/**
		 * Boxed, so getValue() returns an Integer; compare such values with equals or after
		 * unboxing.
		 */
		private final Integer value;

		private PayType(Integer value) {
			this.value = value;
		}

		public Integer getValue() {
			return this.value;
		}
	}
	//获取订单的支付方式
	public static PayType getPayType(Integer value) {
		PayType result = null;
		// value == 0 unboxes the argument, so a null code throws NullPointerException. Any code
		// other than 0 or 1 returns null.
		if (value == 0) {
			result = PayType.PAY_RECEIVE;
		}
		if (value == 1) {
			result = PayType.PAY_ONLINE_ALIPAY;
		}
		return result;
	}

	
	/** 登录方式 */
	public enum LoginType {
		/** 个人中心登录 */
		PERSONER_LOGIN(1),
		/** 选菜结束 */
		SELECT_DISH_OK(2),
		/** 邀请优惠券 */
		INVITE_COUPON(3);
		
		/**
		 * Codes start at 1 here, so no constant has the value 0.
		 */
		private final int value;

		private LoginType(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/** 用餐方式 */
	public enum RepastType {
		/** 外卖 */
		TakeAway(0),
		/** 堂食 */
		PickUp(1);
		
		private final int value;

		private RepastType(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/**
	 * ExchangeCode is declared first with code 1, so ordinal() and getValue() disagree: InviteCode
	 * has ordinal 1 but value 0.
	 */
	public enum ExchangeCodeType{
		/** 兑换码 */
		ExchangeCode(1),
		
		/** 邀请码 */
		InviteCode(0);
		
		private final int value;

		public int getValue() {
			return value;
		}

		private ExchangeCodeType(int value) {
			this.value = value;
		}
	}

	/** 跳转到哪个界面 */
	public enum JumpTo {
		/** 跳转到启动界面 */
		START_PAGE(1),

		/** 跳转到首页 */
		HOME_PAGE(2),

		/** 跳转到个人中心 */
		PERSONAL_CENTER(3),

		/** 跳转到登录界面 */
		LOGIN_PAGE(4),

		/** 跳转到优惠券详情界面 */
		COUPON_PAGE(5);

		private final int value;

		private JumpTo(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/** ActivityType:0-列表,1-菜品详情,2-订单确认 */
	public enum ActivityType {
		/** 列表 */
		list_Activity(0),
		
		/** 菜品详情 */
		detail_Activity(1),
		
		/** 订单确认 */
		order_Confrim_Activity(2);
		
		private final int value;

		private ActivityType(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/** listFragmentType */
	public enum ListFragmentType {
		/** 收货地址列表 */
		address_list(2),

		/** 订单列表 */
		order_list(4),

		/** 优惠券列表 */
		coupon_list(6);

		/**
		 * Codes are 2, 4 and 6, not consecutive, so they cannot be derived from ordinal() or used
		 * directly as indexes.
		 */
		private final int value;

		private ListFragmentType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/** detailFragmentType */
	public enum DetailFragmentType {
		/** 订单 */
		order(0),

		/** 填写收货地址 */
		address(1),

		/** 订单领取信息填写 */
		pickup_ReceiveInfo(2);

		private final int value;

		private DetailFragmentType(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/** 支付结果 */
	public enum AppPayResult {
		/** 成功 */
		TRUE,
		
		/** 支付结果确认中 */
		WAIT_CONFIRM,
		
		/**支付失败*/
		FALSE,
		
		/** 检测是否支付成功 */
		CHECK,
	}
	
	/**刷新类型*/
	public enum RefreshType {
		/**下拉*/
		PULL_DOWN("\u4e0b\u62c9"),
		/**上拉*/
		PULL_UP("\u4e0a\u62c9");
		
		/**
		 * The value is display text written with Unicode escapes, not a numeric code.
		 */
		private final String value;

		private RefreshType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/**微信操作类型*/
	public enum WeiXinOperateType {
		/**登录*/
		LOGIN("login"),
		/**微信分享*/
		SHOW_WEBPAGE("show_webpage");
		
		private final String value;

		private WeiXinOperateType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**开启App的Activity*/
	public enum AppAcitivity {
		/**菜品列表页*/
		Dish_List_Activity(1);
		
		private final int value;

		private AppAcitivity(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/**默认是否*/
	public enum AddressIsDefault {
		/**是*/
		YES(1),
		/**否*/
		NO(0);
		
		/**
		 * YES is declared first with code 1, so its ordinal is 0 while its value is 1; the same
		 * holds for IsCod.
		 */
		private final Integer value;

		private AddressIsDefault(Integer value) {
			this.value = value;
		}

		public Integer getValue() {
			return this.value;
		}
	}
	
	/**ScrollView下滑动的方向*/
	public enum ScrollViewRefreshType {
		/**下拉*/
		PULL_DOWN(0),
		/**上拉*/
		PULL_UP(1);
		
		/**
		 * Same constant names as RefreshType, but with the integer codes 0 and 1 instead of text.
		 */
		private final int value;

		private ScrollViewRefreshType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/**优惠券状态*/
	public enum CouponType {
		/** 可用 */
		Useable(0), 
		/** 已使用 */
		Useed(1), 
		/** 过期的 */
		Overdue(2); 
		
		private final int value;

		private CouponType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/**开始动画*/
	public enum StartActivityAnim {
		/**默认的*/
		def(0), 
		two(1); 
		
		private final int value;

		private StartActivityAnim(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	
	/** 重置密码类型: 来自忘记密码或个人中心 */
	public enum ResetPasswordType {
		/** 来自忘记密码 */
		Forgot(1), 
		/** 来自个人中心 */
		PersonCenter(2); 
		
		private final int value;

		private ResetPasswordType(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/** 交易状态 */
	public enum TradeStatus { 
		
		/** 等待付款 */
        WAIT_BUYER_PAY("\u7b49\u5f85\u4ed8\u6b3e"),
        /** 交易成功 */
        TRADE_FINISHED("\u4ea4\u6613\u6210\u529f"),
        /** 交易关闭 */
        TRADE_CLOSE("\u4ea4\u6613\u5173\u95ed"),
        /** 等待接单 */
        WAIT_SELLER_ACCEPT("\u7b49\u5f85\u98df\u5802\u63a5\u5355"),
        /** 等待退款 */
        WAIT_SELLER_AGREE("\u7b49\u5f85\u98df\u5802\u540c\u610f\u9000\u6b3e"),
        /** 等待确认收货 */
        WAIT_BUYER_CONFIRM_GOODS("\u7b49\u5f85\u786e\u8ba4\u6536\u8d27"),
        /** 支付结果确定中 */
        WAIT_PAY_CALLBACK("\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d")
		
        ;
		
		/**
		 * getValue() returns an escaped text label; the constant's name(), such as WAIT_BUYER_PAY,
		 * is a separate identifier string.
		 */
		private final String value;

		private TradeStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/**交易状态更新类型*/
	public enum TradeStatusUpdateType {
		/**支付成功*/
		PAY_SUCCESS(1),
		
		/**申请退款*/
		APPLE_REFUND(3), 
		/**确认收货*/
		CONFIRM_GOODS(2),
		/**取消订单*/
		CANCEL(4),
		/**等待支付结果*/
		WAIT_PAY_RESULT(5);
		
		/**
		 * Declared in the order 1, 3, 2, 4, 5, so values() does not visit codes in ascending
		 * order, and ordinal() + 1 gives the wrong code for APPLE_REFUND and CONFIRM_GOODS.
		 */
		private final Integer value;

		private TradeStatusUpdateType(Integer value) {
			this.value = value;
		}

		public Integer getValue() {
			return this.value;
		}
	}
	
	/**第三方平台登陆之前的认证*/
	public enum PlatformAuthType {
		/**微信*/
		WeiXin(0),
		/**QQ*/
		QQ(1);
		
		private final int value;

		private PlatformAuthType(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/**是否是货到付款*/
	public enum IsCod {
		/**货到付款*/
		YES(1),
		/**不是货到付款*/
		NO(0);
		
		private final Integer value;

		private IsCod(Integer value) {
			this.value = value;
		}

		public Integer getValue() {
			return this.value;
		}
	}
	
	/**进程类型*/
	public enum ProcessType {
		/**默认进程*/
		Default("com.obreto.netops.app"),
		/**UMeng自动更新*/
		UMeng_AutoUpdate(":DownloadingService"),
		/**UMeng推送*/
		UMeng_Push(":push"),
		/**百度定位*/
		BaiDu_Location(":remote"),
		/**监测内存*/
		Memory(":memory");
		
		/**
		 * Default holds a full package-style name, while the others hold only ':'-prefixed
		 * suffixes, the form Android uses for an app's private processes, whose full names are the
		 * package name followed by the suffix.
		 */
		private final String value;

		private ProcessType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	
	/**SelectPhotoFrom*/
	public enum SelectPhotoFrom {
		/**相册*/
		PICTURE(0),
		/**相机*/
		CAMERA(1);
		
		private final int value;

		private SelectPhotoFrom(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/**
	 * 推荐类型
	 */
	public enum RecommendType {
		/**
		 * Codes 0, 1 and 2 match declaration order here, so ordinal() and getValue() agree.
		 */
		NotRecommend(0), Recommend(1), 
		NEW(2);

		private final int value;

		private RecommendType(Integer value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
}
