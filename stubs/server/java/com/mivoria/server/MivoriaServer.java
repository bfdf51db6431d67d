/*
 * Replacement for the app's backend server, which can't be had: answers the com.mivoria.api requests (see below).
 */
package com.mivoria.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.request.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the Mivoria backend that the app's SDK (com.mivoria.api) talks to, on the JDK HTTP server.
 * Protocol: POST of the JSON of a com.mivoria.api.request class to the path its readUrl() names; the request
 * is read into that class and its own checkParam runs first (its errorCode/msg are returned). The reply is
 * Base64 text of the gzipped response JSON {errorCode, msg, success, body, totalCount, totalAmount}, where
 * body is a JSON string of the app model (com.obreto.netops.app.model) that MivoriaAPI parses.
 * Files (images, invite/ad pages, uploaded portraits) are served by GET &lt;base&gt;files/&lt;name&gt;.
 * Shop-side hook (no client call exists for it): POST &lt;base&gt;shop/moveTrade with JSON
 * {"tid":..,"status":"WAIT_BUYER_CONFIRM_GOODS"|"TRADE_CLOSE"|..,"sellerMemo":..} moves an order on.
 * Run: mvn -q compile exec:java [-Dmivoria.server.port=8090] [-Dmivoria.server.host=127.0.0.1];
 * the base is http://host:port/mivoria/, the client's default (system property mivoria.api.url).
 */
public class MivoriaServer {

	/**
	 * Each class here is built once at startup with its no-argument constructor, and its readUrl()
	 * gives the route key. A client call whose request class is missing from this array gets a
	 * 404. A new call needs its class added here and a case with the same key in call.
	 */
	private static final Class<?>[] REQUESTS = { AlipayNotifyRequest.class, CarouselImgGetRequest.class,
			DishCatAndDishListGetRequest.class, DishCatListGetRequest.class, DishInfoGetRequest.class, DishListGetRequest.class,
			IsRegisterRequest.class, LoginByMobileRequest.class, LoginByThirdpartyRequest.class, MobileCodeAddRequest.class,
			PlatformInfoGetRequest.class, ResetPasswordRequest.class, ShopInfoGetRequest.class, ShopListGetRequest.class,
			TradeAddRequest.class, TradeInfoGetRequest.class, TradeStatusUpdateRequest.class, UserAddressAddRequest.class,
			UserAddressDelRequest.class, UserAddressEditRequest.class, UserAddressInfoGetRequest.class,
			UserAddressListGetRequest.class, UserCouponAddRequest.class, UserCouponCountGetRequest.class,
			UserCouponHtmlRequest.class, UserCouponListGetRequest.class, UserInfoAddRequest.class, UserInfoGetRequest.class,
			UserInfoUpdateRequest.class, UserInviteListGetRequest.class, UserPortraitsAddRequest.class,
			UserTradeDeleteRequest.class, UserTradeListGetRequest.class };

	// 各模型可接收的属性（客户端codehaus解析遇到未知属性即失败）
	private static final String[] USER = { "id", "mobile", "userName", "picPath", "inviteCode", "loginType", "openId", "created", "modified" };
	private static final String[] ADDRESS = { "id", "userId", "name", "mobile", "state", "city", "district", "address", "isDefaultAddress", "isDeleted", "created", "modified" };
	/**
	 * Whitelist for shop replies. The stored shop's own lists, such as repastTypes, dishes and
	 * categories, are left out, so pick never sends them. distance and repastType are filled in
	 * per request by shop/getShopList.
	 */
	private static final String[] SHOP = { "id", "name", "nickName", "picPath", "tag", "mobile", "phone", "receiveMobile", "state", "city",
			"district", "address", "latitude", "longitude", "status", "isCOD", "lunchStartTime", "lunchEndTime", "dinnerStartTime",
			"dinnerEndTime", "sendFee", "postFee", "minTradeFeeForFree", "notice", "promotions", "distance", "repastType" };
	private static final String[] CATEGORY = { "id", "visitorId", "name", "sort", "type" };
	/**
	 * visitorId and categoryName are not stored on dishes; shopRows adds them to each copy before
	 * pick reads this list.
	 */
	private static final String[] DISH = { "id", "visitorId", "categoryId", "categoryName", "name", "price", "picPath", "description",
			"hotLevel", "recommendType", "isList", "lastMonthSales" };
	private static final String[] RESOURCE = { "id", "name", "type", "priority", "resourcesName", "resourcesValue", "value1", "value2" };
	private static final String[] INVITE_SHARE = { "id", "name", "type", "resourcesName", "resourcesValue", "value1", "value2" };
	private static final String[] ORDER = { "oid", "tid", "visitorId", "dishId", "dishName", "num", "price", "picPath" };
	private static final String[] SHOP_TRADE = { "id", "tid", "visitorId", "userId", "userName", "status", "payType", "repastType",
			"payment", "realPayment", "postFee", "promId", "promotionFee", "couponId", "couponFee", "created", "modified", "validTime",
			"payTime", "acceptTime", "consignTime", "refundTime", "endTime", "deliveryPeriods", "memo", "sellerMemo", "receiverName",
			"receiverMobile", "receiverState", "receiverCity", "receiverDistrict", "receiverAddress", "shopName", "shopReceiveMobile",
			"shopAddress", "shopOrderList", "isAcceptOrder", "isAgreeRefund", "shareId", "shareTitle", "shareDesc", "shareUrl",
			"shareCouponCount" };
	/**
	 * Unlike SHOP_TRADE, this carries orders, a JSON string that
	 * userTrade/getUserTradeListByUserId builds from shopOrderList, and not shopOrderList itself.
	 */
	private static final String[] USER_TRADE = { "id", "tid", "visitorId", "userId", "status", "realPayment", "orders", "created",
			"modified", "validTime", "payTime", "acceptTime", "refundTime", "endTime", "shopName", "shopPhone", "shopPicPath", "isDeleted" };
	/**
	 * userId and created are stored by grant but are never sent, because they are missing from
	 * this list.
	 */
	private static final String[] COUPON = { "id", "name", "amount", "satisfyAmount", "type", "expired", "status", "memo" };
	/**
	 * inviterId is stored on each invite row but is left out here; it is only used to filter rows
	 * by owner.
	 */
	private static final String[] INVITE = { "inviteeId", "inviteeName", "amount", "confirmDate" };
	/**
	 * moveTrade accepts only these status names; anything else fails with KEY_305.
	 */
	private static final List<String> TRADE_STATUS = Arrays.asList("WAIT_BUYER_PAY", "WAIT_PAY_CALLBACK", "WAIT_SELLER_ACCEPT",
			"WAIT_BUYER_CONFIRM_GOODS", "WAIT_SELLER_AGREE", "TRADE_FINISHED", "TRADE_CLOSE");

	/**
	 * Request bodies may carry properties that the request classes don't declare; with this
	 * feature off, Jackson ignores them instead of throwing and turning the call into a 500.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	/**
	 * Source for invite codes and SMS codes.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Maps the last two path segments to the request class. It is filled once in the constructor
	 * and only read afterwards.
	 */
	private final Map<String, Class<?>> routes = new HashMap<String, Class<?>>();
	private final HttpServer http;
	/**
	 * Ends in "/mivoria/" and holds the bound port. File URLs such as portrait picPaths are built
	 * as base + "files/" + name.
	 */
	private final String base;
	/**
	 * Holds all mutable data. handle holds this object's monitor while a call runs, so calls that
	 * come through HTTP change it one at a time.
	 */
	private final MivoriaStore store;

	/** 业务错误：错误码为客户端ErrorInfo中的名称 */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		/**
		 * An ErrorInfo name such as KEY_301, sent as errorCode.
		 */
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		// Defaults to port 8090 when the system property is unset.
		MivoriaServer server = start(Integer.getInteger("mivoria.server.port", 8090));
		System.out.println("Mivoria server: " + server.getBase());
		// Joining the current thread never returns, so main waits forever while the JDK server's
		// threads answer requests.
		Thread.currentThread().join();
	}

	/**
	 * Starts a server on the port (0 = any free port).
	 */
	public static MivoriaServer start(int port) throws Exception {
		// With port 0, getBase reports the port actually bound and not 0.
		return new MivoriaServer(port);
	}

	private MivoriaServer(int port) throws Exception {
		String host = System.getProperty("mivoria.server.host", "127.0.0.1");
		// A backlog of 0 lets the system pick its default queue length.
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		base = "http://" + host + ":" + http.getAddress().getPort() + "/mivoria/";
		// The store is created only after the real port is known, so the base it receives is
		// final.
		store = new MivoriaStore(base);
		for (Class<?> c : REQUESTS) {
			// readUrl may be a full URL; key reduces it to the form that handle also computes from
			// the request path. If two classes gave the same key, the later one would replace the
			// earlier in the map.
			routes.put(key(((MivoriaRequest<?>) c.getDeclaredConstructor().newInstance()).readUrl()), c);
		}
		// A single context on "/" receives every path; handle decides between files, calls and
		// 404.
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public MivoriaStore getStore() {
		return store;
	}

	public String getBase() {
		return base;
	}

	/** 路径的最后两段，如 trade/addTrade */
	private static String key(String path) {
		// Example: "/mivoria/trade/addTrade" splits into "", "mivoria", "trade", "addTrade" and
		// gives "trade/addTrade". A path with fewer than two pieces is returned unchanged.
		String[] p = path.split("/");
		return p.length < 2 ? path : p[p.length - 2] + "/" + p[p.length - 1];
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// Any prefix before /files/ is accepted; 7 is the length of "/files/", so the rest of
			// the path is the file name.
			int files = path.indexOf("/files/");
			if ("GET".equals(ex.getRequestMethod()) && files >= 0) {
				serveFile(ex, path.substring(files + 7));
				return;
			}
			String key = key(path);
			Class<?> type = routes.get(key);
			// Only POST reaches the calls. A key with no request class is allowed only for the
			// shop/moveTrade hook, which is why type can be null below.
			if (!"POST".equals(ex.getRequestMethod()) || (type == null && !"shop/moveTrade".equals(key))) {
				send(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			// The JSON is read into the route's request class, or into a plain Map for moveTrade.
			// Malformed JSON throws here and ends up as a 500.
			Object request = JSON.readValue(ex.getRequestBody(), (Class<?>) (type == null ? Map.class : type));
			Map<String, Object> reply;
			try {
				// The whole call, including its checks and its updates such as marking a coupon
				// used or taking ids, runs under the store's monitor. Two requests therefore can't
				// interleave their reads and writes.
				synchronized (store) {
					reply = type == null ? moveTrade((Map<?, ?>) request) : call(key, (MivoriaRequest<?>) request);
				}
			} catch (Fail f) {
				// A business failure still becomes a normal reply with success false. Only other
				// exceptions give HTTP 500.
				reply = row("errorCode", f.code, "msg", f.getMessage(), "success", false);
			}
			// The reply JSON is gzipped and then Base64-encoded as text. It is sent with status
			// 200 whether success is true or false.
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(JSON.writeValueAsBytes(reply));
			}
			send(ex, 200, "text/plain", Base64.getEncoder().encode(zipped.toByteArray()));
		} catch (Exception e) {
			// Any exception from parsing, a call or writing ends here and is answered with its
			// text as a 500.
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The length is set exactly, and closing the body stream below completes the exchange.
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		// Files stored at run time, such as uploaded portraits, take precedence over bundled
		// resources with the same name.
		byte[] data = store.files.get(name);
		// Only names made of letters, digits, '_', '-' and '.', and not starting with '.', are
		// looked up under mivoria-files/ on the classpath. A name containing '/' gives 404.
		if (data == null && name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
			try (InputStream in = MivoriaServer.class.getClassLoader().getResourceAsStream("mivoria-files/" + name)) {
				// A missing resource leaves data null, which leads to the 404 below.
				data = in == null ? null : in.readAllBytes();
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// The content type comes from the extension alone; unknown extensions are sent as
		// application/octet-stream.
		send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream", data);
	}

	/**
	 * Runs the request's own checks, then the call.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> call(String key, MivoriaRequest<?> r) throws Exception {
		// checkParam fills errorCode and msg into this throwaway response. When it returns false,
		// those two values are sent back as the failure.
		MivoriaResponse check = new MivoriaResponse();
		if (!r.checkParam(check)) {
			throw new Fail(check.getErrorCode(), check.getMsg());
		}
		// Read-only values from the data file: platform info, share texts, invite reward and
		// coupon templates.
		Map<String, Object> seed = store.seed;
		switch (key) {
		// ---------- 首页、店铺、菜品 ----------
		case "common/getCarouselImgList": {
			// Sorting a copy leaves the store's own list order unchanged. A missing priority
			// counts as 0, and with no page given, list returns all rows at once.
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(store.carousel);
			rows.sort(Comparator.comparingInt(m -> I(m.get("priority"))));
			return list(rows, null, null, RESOURCE);
		}
		case "common/getPlatformInfo":
			// 第三方平台信息：原样返回数据文件中的值
			return ok(((Map<String, Object>) seed.get("platform")).get(String.valueOf(((PlatformInfoGetRequest) r).getPlatformAuthType())));
		case "shop/getShopList": {
			ShopListGetRequest q = (ShopListGetRequest) r;
			// A missing, zero or negative radius falls back to the store's "radius" setting.
			int radius = q.getRadius() == null || q.getRadius() <= 0 ? store.setting("radius") : q.getRadius();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> shop : store.shops.values()) {
				// Distance is in whole meters. Example: two points 0.01 degrees of latitude apart
				// give about 1111.95 m, which rounds to 1112.
				long distance = Math.round(distance(q.getLatitude(), q.getLongitude(), D(shop.get("latitude")), D(shop.get("longitude"))));
				// A shop is kept only when its status is 1, its repastTypes list contains the
				// requested type by equals, and it lies within the radius.
				if (I(shop.get("status")) == 1 && ((List<?>) shop.get("repastTypes")).contains(q.getRepastType()) && distance <= radius) {
					// with returns a copy, so the per-request distance and repastType never get
					// into the stored shop.
					rows.add(with(shop, "distance", String.valueOf(distance), "repastType", q.getRepastType()));
				}
			}
			// Nearest first; the distance string set above is parsed back to a number for the
			// comparison.
			rows.sort(Comparator.comparingLong(m -> Long.parseLong((String) m.get("distance"))));
			return list(rows, q.getPageNow(), q.getPageSize(), SHOP);
		}
		case "shop/getShopInfo": {
			// Shops are keyed by visitorId. An unknown shop gives success with no body and not an
			// error.
			Map<String, Object> shop = store.shops.get(r.getVisitorId());
			return ok(shop == null ? null : pick(shop, SHOP));
		}
		case "dishCat/getShopDishCatList": {
			// shopRows returns copies in a new list, so sorting here leaves the shop's stored
			// category order unchanged.
			List<Map<String, Object>> rows = shopRows(r.getVisitorId(), "categories");
			rows.sort(Comparator.comparingInt(m -> I(m.get("sort"))));
			return list(rows, null, null, CATEGORY);
		}
		case "dish/getShopDishList": {
			Long catId = ((DishListGetRequest) r).getDishCatId();
			List<Map<String, Object>> rows = shopRows(r.getVisitorId(), "dishes");
			// Keeps only listed dishes (isList 1), and only those in the requested category when
			// one is given. An unknown shop yields an empty list.
			rows.removeIf(d -> I(d.get("isList")) != 1 || catId != null && L(d.get("categoryId")) != catId);
			return list(rows, null, null, DISH);
		}
		case "dish/getShopDish": {
			for (Map<String, Object> d : shopRows(r.getVisitorId(), "dishes")) {
				if (L(d.get("id")) == ((DishInfoGetRequest) r).getDishId()) {
					return ok(pick(d, DISH));
				}
			}
			// A dish id that matches nothing, or an unknown shop, gives success with no body.
			return ok(null);
		}
		case "dish/getShopDishCatAndDishList": {
			// Unlike the two calls above, this one neither sorts categories nor drops dishes whose
			// isList is not 1.
			List<Map<String, Object>> cats = new ArrayList<Map<String, Object>>(), dishes = new ArrayList<Map<String, Object>>();
			shopRows(r.getVisitorId(), "categories").forEach(c -> cats.add(pick(c, CATEGORY)));
			shopRows(r.getVisitorId(), "dishes").forEach(d -> dishes.add(pick(d, DISH)));
			return ok(row("dishCatList", cats, "dishList", dishes));
		}

		// ---------- 用户 ----------
		case "mobile/sendMobileCode":
			return sendMobileCode((MobileCodeAddRequest) r);
		case "user/isRegister": {
			// 短信登录：比对验证码；已注册时用掉验证码并登录，未注册时留给注册
			IsRegisterRequest q = (IsRegisterRequest) r;
			// The code is checked in both cases but consumed only for a registered number. For a
			// new number it stays valid for user/register, which checks it again and consumes it.
			Map<String, Object> user = byMobile(q.getMobile());
			useCode(q.getMobile(), q.getMobileCode(), user != null);
			if (user == null) {
				// A bare success false with no errorCode tells the client that the number is not
				// yet registered.
				return row("success", false);
			}
			return login(user);
		}
		case "user/loginByMobile": {
			LoginByMobileRequest q = (LoginByMobileRequest) r;
			Map<String, Object> user = byMobile(q.getMobile());
			if (user == null) {
				throw new Fail("KEY_001", "用户不存在");
			}
			// Users created by third-party login have no password, so they can never log in this
			// way.
			if (!passwordMatches((String) user.get("passWord"), q.getPassWord())) {
				throw new Fail("KEY_106", "用户名或密码有误，请注意大小写，并重新输入");
			}
			return login(user);
		}
		case "user/loginByThirdparty": {
			LoginByThirdpartyRequest q = (LoginByThirdpartyRequest) r;
			Map<String, Object> user = null;
			// Every user is scanned, and the last match on both loginType and openId wins. Without
			// a match, a new user without mobile or password is created.
			for (Map<String, Object> u : store.users.values()) {
				if (q.getLoginType().equals(u.get("loginType")) && q.getOpenId().equals(u.get("openId"))) {
					user = u;
				}
			}
			if (user == null) {
				user = newUser(null, null, q.getUserName());
				user.put("loginType", q.getLoginType());
				user.put("openId", q.getOpenId());
			}
			// The token is kept on the user but never sent, because USER does not list
			// accessToken.
			user.put("accessToken", q.getAccessToken());
			return login(user);
		}
		case "user/register": {
			UserInfoAddRequest q = (UserInfoAddRequest) r;
			// The duplicate check runs before useCode, so a registration attempt on a taken number
			// leaves that number's code unused.
			if (byMobile(q.getMobile()) != null) {
				throw new Fail("KEY_021", "该手机号已经被注册了");
			}
			useCode(q.getMobile(), q.getMobileCode(), true);
			// The password is stored as sent, and the mobile number also becomes the user name.
			return login(newUser(q.getMobile(), q.getPassWord(), q.getMobile()));
		}
		case "user/resetPassWord": {
			ResetPasswordRequest q = (ResetPasswordRequest) r;
			Map<String, Object> user = byMobile(q.getMobile());
			if (user == null) {
				throw new Fail("KEY_001", "用户不存在");
			}
			// The code is consumed before the password changes. login opens a new session, and the
			// user's earlier sessions stay valid.
			useCode(q.getMobile(), q.getMobileCode(), true);
			user.put("passWord", q.getPassWord());
			user.put("modified", now());
			return login(user);
		}
		case "user/getUserInfo":
			// Returns the caller's own sessionKey with the user, and not a new one.
			return ok(with(pick(sessionUser(r), USER), "sessionKey", r.getSessionKey()));
		case "user/updateUserInfo": {
			UserInfoUpdateRequest q = (UserInfoUpdateRequest) r;
			Map<String, Object> user = sessionUser(r);
			// Type 1 sets the password and type 2 the name; any other type changes only modified.
			if (q.getType() == 1) {
				user.put("passWord", q.getPassWord());
			} else if (q.getType() == 2) {
				user.put("userName", q.getUserName());
			}
			user.put("modified", now());
			return ok(with(pick(user, USER), "sessionKey", r.getSessionKey()));
		}
		case "user/addUserPortraits": {
			Map<String, Object> user = sessionUser(r);
			// nextId makes each upload a new file, for example "portrait-12-57.jpg"; older
			// portraits stay in store.files.
			String name = "portrait-" + user.get("id") + "-" + store.nextId() + ".jpg";
			// The MIME decoder also accepts Base64 text that contains line breaks.
			store.files.put(name, Base64.getMimeDecoder().decode(((UserPortraitsAddRequest) r).getPicBLOB()));
			user.put("picPath", base + "files/" + name);
			return ok(user.get("picPath"));
		}

		// ---------- 收货地址 ----------
		case "userAddress/addUserAddress": {
			UserAddressAddRequest q = (UserAddressAddRequest) r;
			Map<String, Object> user = sessionUser(r);
			// The address is stored with isDefaultAddress 0 first. markDefault then applies the
			// requested flag and clears the user's other defaults if it is 1.
			long id = store.nextId();
			Map<String, Object> a = row("id", id, "userId", user.get("id"), "name", q.getName(), "mobile", q.getMobile(), "state", q.getState(),
					"city", q.getCity(), "district", q.getDistrict(), "address", q.getAddress(), "isDefaultAddress", 0, "isDeleted", 0,
					"created", now(), "modified", now());
			store.addresses.put(id, a);
			markDefault(a, q.getIsDefaultAddress());
			return ok(pick(a, ADDRESS));
		}
		case "userAddress/editUserAddress": {
			UserAddressEditRequest q = (UserAddressEditRequest) r;
			// address() fails with KEY_201 unless the id exists, is not deleted and belongs to the
			// session's user.
			Map<String, Object> a = address(q.getUserAddressId(), sessionUser(r), "KEY_201");
			// putAll overwrites each field, so a field the request leaves null is stored as null.
			a.putAll(row("name", q.getName(), "mobile", q.getMobile(), "state", q.getState(), "city", q.getCity(),
					"district", q.getDistrict(), "address", q.getAddress(), "modified", now()));
			markDefault(a, q.getIsDefaultAddress());
			return ok(null);
		}
		case "userAddress/delUserAddress":
			// Deletion only sets the flag; the row stays in store.addresses, and every lookup
			// skips it.
			address(((UserAddressDelRequest) r).getUserAddressId(), sessionUser(r), "KEY_201").put("isDeleted", 1);
			return ok(null);
		case "userAddress/getUserAddressByAddressId": {
			UserAddressInfoGetRequest q = (UserAddressInfoGetRequest) r;
			Map<String, Object> user = sessionUser(r);
			// Any non-null isDefaultAddress asks for the user's default address. addressId is then
			// ignored, and a user with no default gets success with no body.
			if (q.getIsDefaultAddress() != null) {
				for (Map<String, Object> a : addressesOf(user)) {
					if (I(a.get("isDefaultAddress")) == 1) {
						return ok(pick(a, ADDRESS));
					}
				}
				return ok(null);
			}
			return ok(pick(address(q.getAddressId(), user, "KEY_201"), ADDRESS));
		}
		case "userAddress/getUserAddressListByUserId": {
			UserAddressListGetRequest q = (UserAddressListGetRequest) r;
			List<Map<String, Object>> rows = addressesOf(sessionUser(r));
			// Default first; the sort is stable, so the other addresses keep the order in which
			// the store yields them.
			rows.sort(Comparator.comparingInt(a -> -I(a.get("isDefaultAddress"))));
			return list(rows, q.getPageNow(), q.getPageSize(), ADDRESS);
		}

		// ---------- 订单 ----------
		case "trade/addTrade":
			return addTrade((TradeAddRequest) r);
		case "trade/getTradeDetailByTid":
			return ok(pick(trade(r, ((TradeInfoGetRequest) r).getTid()), SHOP_TRADE));
		case "userTrade/getUserTradeListByUserId": {
			UserTradeListGetRequest q = (UserTradeListGetRequest) r;
			Map<String, Object> user = sessionUser(r);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			// Each of the user's trades is expired first if its payment time has run out, so the
			// list shows current statuses.
			for (Map<String, Object> t : store.trades.values()) {
				if (t.get("userId").equals(user.get("id")) && I(t.get("isDeleted")) == 0) {
					expire(t);
					List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
					((List<Map<String, Object>>) t.get("shopOrderList")).forEach(o -> orders.add(pick(o, ORDER)));
					// Adding at index 0 reverses the order in which store.trades yields the
					// trades.
					rows.add(0, with(t, "orders", JSON.writeValueAsString(orders)));
				}
			}
			return list(rows, q.getPageNow(), q.getPageSize(), USER_TRADE);
		}
		case "userTrade/deleteUserTrade":
			// trade() checks ownership and visitorId first; the order stays in the store with only
			// its isDeleted flag set.
			trade(r, ((UserTradeDeleteRequest) r).getTid()).put("isDeleted", 1);
			return ok(null);
		case "trade/updateTradeStatus":
			return updateTradeStatus((TradeStatusUpdateRequest) r);
		case "trade/alipayNotify": {
			AlipayNotifyRequest q = (AlipayNotifyRequest) r;
			// The trade is looked up first, so an unknown tid fails with KEY_301 before the result
			// is checked.
			Map<String, Object> t = trade(r, q.getTid());
			// 未配置支付宝密钥，无法验签：只看结果状态
			if (!q.getResult().contains("resultStatus={9000}")) {
				throw new Fail("KEY_309", "支付未成功");
			}
			// Only a waiting-for-payment order moves to WAIT_SELLER_ACCEPT. A repeated notify on a
			// paid order succeeds without changing it.
			if ("WAIT_BUYER_PAY".equals(t.get("status")) || "WAIT_PAY_CALLBACK".equals(t.get("status"))) {
				paid(t);
			}
			return ok(t.get("tid"));
		}

		// ---------- 红包、邀请 ----------
		case "userCoupon/getUserCouponCount": {
			int count = 0;
			for (Map<String, Object> c : couponsOf(sessionUser(r))) {
				// couponsOf already shows expired unused coupons as status 2, so only coupons that
				// are unused and still valid are counted.
				count += I(c.get("status")) == 0 ? 1 : 0;
			}
			return ok(count);
		}
		case "userCoupon/getUserCouponList": {
			UserCouponListGetRequest q = (UserCouponListGetRequest) r;
			return list(couponsOf(sessionUser(r)), q.getPageNow(), q.getPageSize(), COUPON);
		}
		case "userCoupon/addCoupons":
			return addCoupons((UserCouponAddRequest) r);
		case "user/getInviteList": {
			UserInviteListGetRequest q = (UserInviteListGetRequest) r;
			Map<String, Object> user = sessionUser(r);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			double total = 0;
			for (Map<String, Object> i : store.invites) {
				if (i.get("inviterId").equals(user.get("id"))) {
					rows.add(i);
					total += D(i.get("amount"));
				}
			}
			// totalAmount sums every invite of the user, not just the page, and is cut to an int:
			// 12.5 and 3 give 15.
			Map<String, Object> reply = list(rows, q.getPageNow(), q.getPageSize(), INVITE);
			reply.put("totalAmount", (int) total);
			return reply;
		}
		case "userCoupon/getCouponHtml": {
			// 未登录也可获取；已登录时页面地址带上该用户的邀请码
			Map<String, Object> share = new LinkedHashMap<String, Object>((Map<String, Object>) seed.get("inviteShare"));
			// The session is looked up directly instead of through sessionUser, so an unknown or
			// missing session just gives the link without an invite code.
			Long userId = store.sessions.get(r.getSessionKey());
			if (userId != null) {
				share.put("resourcesValue", share.get("resourcesValue") + "&inviteCode=" + store.users.get(userId).get("inviteCode"));
			}
			return ok(pick(share, INVITE_SHARE));
		}
		default:
			// Reached only for a key that has a request class in REQUESTS but no case above; it
			// ends as a 500.
			throw new IllegalStateException("no handler for " + key);
		}
	}

	// ---------- 用户、会话、验证码 ----------

	/** 会话对应的用户；会话未知为过期(KEY_7)，会话与userId不符为无效(KEY_1) */
	private Map<String, Object> sessionUser(MivoriaRequest<?> r) {
		// A missing or unknown sessionKey gives KEY_7. A userId that is given but differs from the
		// session's user gives KEY_1.
		Long userId = r.getSessionKey() == null ? null : store.sessions.get(r.getSessionKey());
		if (userId == null) {
			throw new Fail("KEY_7", "用户信息已过期，请重新登录");
		}
		if (r.getUserId() != null && !userId.equals(r.getUserId())) {
			throw new Fail("KEY_1", "用户信息无效，请重新登录");
		}
		return store.users.get(userId);
	}

	/** 新建会话，返回带sessionKey的用户（同一用户可有多个会话） */
	private Map<String, Object> login(Map<String, Object> user) throws IOException {
		// 32 hex characters; every login adds a key.
		String sessionKey = UUID.randomUUID().toString().replace("-", "");
		// Sessions are never removed in the code shown, so a user can hold several valid keys at
		// once.
		store.sessions.put(sessionKey, L(user.get("id")));
		return ok(with(pick(user, USER), "sessionKey", sessionKey));
	}

	private Map<String, Object> byMobile(String mobile) {
		for (Map<String, Object> u : store.users.values()) {
			// Users from third-party login have no mobile, so equals never matches them.
			if (mobile.equals(u.get("mobile"))) {
				return u;
			}
		}
		return null;
	}

	private Map<String, Object> newUser(String mobile, String passWord, String userName) {
		String inviteCode;
		do {
			inviteCode = "";
			for (int i = 0; i < 6; i++) {
				// The 32-character alphabet leaves out I, O, 0 and 1, giving 32^6 = 1,073,741,824
				// possible codes. The loop draws again when a code is taken, and byInviteCode
				// compares without regard to case.
				inviteCode += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32));
			}
		} while (byInviteCode(inviteCode) != null);
		long id = store.nextId();
		Map<String, Object> user = row("id", id, "mobile", mobile, "passWord", passWord, "userName", userName, "inviteCode", inviteCode,
				"created", now());
		store.users.put(id, user);
		return user;
	}

	private Map<String, Object> byInviteCode(String inviteCode) {
		for (Map<String, Object> u : store.users.values()) {
			if (inviteCode.equalsIgnoreCase((String) u.get("inviteCode"))) {
				return u;
			}
		}
		return null;
	}

	/** 注册时保存原文；手机登录发来的是URL编码后的密码，两种都认 */
	private static boolean passwordMatches(String stored, String given) {
		// A user without a stored password (third-party login) never matches.
		if (stored == null) {
			return false;
		}
		try {
			// The direct comparison runs first. A URL-encoded form is decoded before the second
			// comparison, so given "p%2Bw" matches stored "p+w". A malformed escape makes decode
			// throw, and the result is false.
			return stored.equals(given) || stored.equals(URLDecoder.decode(given, "UTF-8"));
		} catch (Exception e) {
			return false;
		}
	}

	private Map<String, Object> sendMobileCode(MobileCodeAddRequest q) throws IOException {
		long now = now();
		String day = LocalDate.now().toString();
		Map<String, Object> last = store.mobileCodes.get(q.getMobile());
		int sent = 1, errors = 0;
		if (last != null) {
			// The checks run in this order: frozen number, daily send limit, resend interval.
			if (L(last.get("frozenUntil")) > now) {
				throw new Fail("KEY_018", "该手机号已经连续5次输入错误的验证码，临时冻结1小时");
			}
			// The count starts again at 1 on a new day. With codeMaxSendPerDay 5, the sixth send
			// on the same day fails.
			sent = day.equals(last.get("day")) ? I(last.get("sendCount")) + 1 : 1;
			if (sent > store.setting("codeMaxSendPerDay")) {
				throw new Fail("KEY_019", "该手机号今天已经发送5次验证码，请明天再使用");
			}
			if (now - L(last.get("created")) < store.setting("codeResendSeconds") * 1000L) {
				throw new Fail("KEY_020", "该手机号重发验证码的时间间隔小于60秒");
			}
			// The error count is carried over to the new code, so sending a fresh code does not
			// reset the count toward freezing.
			errors = I(last.get("errorCount"));
		}
		// 没有短信网关：验证码只留在服务端（store.mobileCodes，如同发出的短信），不放在返回内容中
		Map<String, Object> code = row("id", store.nextId(), "mobile", q.getMobile(), "type", q.getType(), "codeType", q.getCodeType(),
				"code", String.format("%06d", RANDOM.nextInt(1000000)), "created", now, "day", day, "sendCount", sent, "errorCount", errors,
				"frozenUntil", 0L);
		// Replaces the number's previous code, so only the latest one can be checked.
		store.mobileCodes.put(q.getMobile(), code);
		// The code itself is left out of the reply.
		return ok(with(pick(code, "id", "mobile", "type", "sendCount", "errorCount"), "validSeconds",
				store.setting("codeValidSeconds"), "resendSeconds", store.setting("codeResendSeconds")));
	}

	private boolean codeExpired(Map<String, Object> code) {
		// Valid until created + codeValidSeconds × 1000 ms; after that, useCode fails with
		// KEY_013.
		return now() > L(code.get("created")) + store.setting("codeValidSeconds") * 1000L;
	}

	/** 校验该手机号最近的验证码，use时用掉它 */
	private void useCode(String mobile, String given, boolean use) {
		Map<String, Object> code = store.mobileCodes.get(mobile);
		// A consumed code has been set to null, so using it a second time gives KEY_111 like never
		// sending one.
		if (code == null || code.get("code") == null) {
			throw new Fail("KEY_111", "请先发送手机验证码");
		}
		if (L(code.get("frozenUntil")) > now()) {
			throw new Fail("KEY_109", "验证码错误次数过多，请一小时后再试");
		}
		if (codeExpired(code)) {
			throw new Fail("KEY_013", "验证码已失效");
		}
		// Each wrong code raises errorCount; reaching codeMaxErrors freezes the number for
		// 3,600,000 ms (one hour) for both sending and checking.
		if (!code.get("code").equals(given)) {
			code.put("errorCount", I(code.get("errorCount")) + 1);
			if (I(code.get("errorCount")) >= store.setting("codeMaxErrors")) {
				code.put("frozenUntil", now() + 3600 * 1000L);
				throw new Fail("KEY_018", "该手机号已经连续5次输入错误的验证码，临时冻结1小时");
			}
			throw new Fail("KEY_107", "验证码输入错误");
		}
		// With use false, the code stays valid so that a later call, such as user/register, can
		// check it again.
		if (use) {
			code.put("code", null);
		}
		// A correct code clears the error count even when the code is kept.
		code.put("errorCount", 0);
	}

	// ---------- 收货地址 ----------

	private Map<String, Object> address(Long id, Map<String, Object> user, String errorCode) {
		Map<String, Object> a = id == null ? null : store.addresses.get(id);
		// Deleted addresses and other users' addresses fail exactly like missing ones, with the
		// error code the caller chose.
		if (a == null || I(a.get("isDeleted")) != 0 || !a.get("userId").equals(user.get("id"))) {
			throw new Fail(errorCode, "收货地址不存在");
		}
		return a;
	}

	private List<Map<String, Object>> addressesOf(Map<String, Object> user) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : store.addresses.values()) {
			if (a.get("userId").equals(user.get("id")) && I(a.get("isDeleted")) == 0) {
				rows.add(a);
			}
		}
		return rows;
	}

	/** 每个用户只有一个默认地址 */
	private void markDefault(Map<String, Object> address, Integer isDefault) {
		if (isDefault == null) {
			return;
		}
		// Flag 1 clears the flag on every address of this user, deleted ones and this one
		// included, before this one is set. Flag 0 sets only this address.
		if (isDefault == 1) {
			for (Map<String, Object> a : store.addresses.values()) {
				if (a.get("userId").equals(address.get("userId"))) {
					a.put("isDefaultAddress", 0);
				}
			}
		}
		address.put("isDefaultAddress", isDefault);
	}

	// ---------- 订单 ----------

	/**
	 * Creates an order; its amount is computed here from the shop's own dish prices and fees, the best
	 * promotion and the coupon (as the client's CreateOrderMode does), not taken from the request.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> addTrade(TradeAddRequest q) throws IOException {
		Map<String, Object> user = sessionUser(q);
		Map<String, Object> shop = store.shops.get(q.getVisitorId());
		if (shop == null) {
			throw new Fail("KEY_309", "店铺不存在");
		}
		List<Map<String, Object>> lines;
		try {
			// The orders text must be a JSON list of objects with dishId and num; anything else
			// fails with KEY_304.
			lines = JSON.readValue(q.getOrders(), List.class);
		} catch (Exception e) {
			throw new Fail("KEY_304", "菜品信息无效");
		}
		// The tid is taken before the lines are checked, so a rejected order still uses up an id.
		long tid = store.nextId();
		BigDecimal total = BigDecimal.ZERO;
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> line : lines) {
			Map<String, Object> dish = null;
			for (Map<String, Object> d : (List<Map<String, Object>>) shop.get("dishes")) {
				// Only listed dishes of this shop count; a line without dishId matches nothing.
				if (line.get("dishId") != null && L(d.get("id")) == L(line.get("dishId")) && I(d.get("isList")) == 1) {
					dish = d;
				}
			}
			// A missing num reads as 0 and is rejected together with unknown dishes.
			int num = I(line.get("num"));
			if (dish == null || num < 1) {
				throw new Fail("KEY_304", "菜品信息无效");
			}
			// Prices are rounded to cents before multiplying: price 12.5 with num 2 adds 25.00.
			total = total.add(money(dish.get("price")).multiply(BigDecimal.valueOf(num)));
			orders.add(row("oid", store.nextId(), "tid", tid, "visitorId", q.getVisitorId(), "dishId", L(dish.get("id")), "dishName",
					dish.get("name"), "num", num, "price", D(dish.get("price")), "picPath", dish.get("picPath")));
		}
		// An empty order or a total below the shop's sendFee is refused.
		if (orders.isEmpty() || total.compareTo(money(shop.get("sendFee"))) < 0) {
			throw new Fail("KEY_309", "未达到起送金额");
		}
		BigDecimal free = money(shop.get("minTradeFeeForFree"));
		// Shipping is free only when minTradeFeeForFree is positive and the total reaches it. With
		// free 30, a total of 25 pays postFee and a total of 30 pays 0.
		BigDecimal postFee = free.signum() > 0 && free.compareTo(total) <= 0 ? BigDecimal.ZERO : money(shop.get("postFee"));
		Map<String, Object> prom = null;
		for (Map<String, Object> p : (List<Map<String, Object>>) shop.get("promotions")) {
			// Among promotions whose satisfyAmount is at most the total, the one with the largest
			// reduceAmount wins; on a tie, the first stays.
			if (money(p.get("satisfyAmount")).compareTo(total) <= 0 && (prom == null || D(p.get("reduceAmount")) > D(prom.get("reduceAmount")))) {
				prom = p;
			}
		}
		BigDecimal promFee = prom == null ? BigDecimal.ZERO : money(prom.get("reduceAmount"));
		Map<String, Object> coupon = null;
		if (q.getCouponId() != null && q.getCouponId() > 0) {
			coupon = store.coupons.get(q.getCouponId());
			// The coupon must belong to the user, be unused, not be expired and have satisfyAmount
			// within the total. A type 1 coupon can't be combined with a promotion.
			if (coupon == null || !coupon.get("userId").equals(user.get("id")) || I(coupon.get("status")) != 0 || L(coupon.get("expired")) < now()
					|| money(coupon.get("satisfyAmount")).compareTo(total) > 0 || prom != null && I(coupon.get("type")) == 1) {
				throw new Fail("KEY_309", "红包不可用");
			}
		}
		BigDecimal couponFee = coupon == null ? BigDecimal.ZERO : money(coupon.get("amount"));
		// Example: total 25.00 + postFee 3.00 − promotion 5.00 − coupon 10.00 = 13.00. A result of
		// zero or below is charged 0.01.
		BigDecimal pay = total.add(postFee).subtract(promFee).subtract(couponFee);
		if (pay.signum() <= 0) {
			pay = new BigDecimal("0.01");
		}
		long now = now();
		// payType "0" starts at WAIT_SELLER_ACCEPT and skips payment; other types wait for payment
		// until validTime. Non-numeric payType or repastType throws and gives a 500.
		Map<String, Object> t = row("id", tid, "tid", tid, "visitorId", q.getVisitorId(), "userId", user.get("id"), "userName", user.get("userName"),
				"status", "0".equals(q.getPayType()) ? "WAIT_SELLER_ACCEPT" : "WAIT_BUYER_PAY", "payType", Integer.valueOf(q.getPayType()),
				"repastType", Integer.valueOf(q.getRepastType()), "payment", pay.doubleValue(), "realPayment", pay.doubleValue(),
				"postFee", postFee.doubleValue(), "promId", prom == null ? null : L(prom.get("id")), "promotionFee", promFee.doubleValue(),
				"couponId", coupon == null ? null : q.getCouponId(), "couponFee", couponFee.doubleValue(), "created", now, "modified", now,
				"validTime", now + store.setting("tradeValidMinutes") * 60000L, "deliveryPeriods", q.getDeliveryPeriods(), "memo", q.getMemo(),
				"shopName", shop.get("nickName"), "shopReceiveMobile", shop.get("receiveMobile"), "shopAddress", shop.get("address"),
				"shopPhone", shop.get("phone"), "shopPicPath", shop.get("picPath"), "shopOrderList", orders, "isAcceptOrder", false,
				"isAgreeRefund", 0, "isDeleted", 0);
		// repastType "1" takes the receiver from the request. Any other type needs a saved address
		// of the user, or fails with KEY_308.
		if ("1".equals(q.getRepastType())) {
			t.putAll(row("receiverName", q.getReceiveName(), "receiverMobile", q.getRecevieMobile()));
		} else {
			Map<String, Object> a = address(q.getAddressId(), user, "KEY_308");
			t.putAll(row("receiverName", a.get("name"), "receiverMobile", a.get("mobile"), "receiverState", a.get("state"),
					"receiverCity", a.get("city"), "receiverDistrict", a.get("district"), "receiverAddress", a.get("address")));
		}
		// 分享红包：标题、描述、红包数取自数据文件，链接带上订单号
		Map<String, Object> share = (Map<String, Object>) store.seed.get("tradeShare");
		// The share link gets "?tid=" and the order id appended; the other share fields come from
		// the seed as they are.
		t.putAll(row("shareId", tid, "shareTitle", share.get("shareTitle"), "shareDesc", share.get("shareDesc"), "shareUrl",
				share.get("shareUrl") + "?tid=" + tid, "shareCouponCount", share.get("shareCouponCount")));
		// The coupon is marked used only after every check has passed, so a refused order leaves
		// it free.
		if (coupon != null) {
			coupon.put("status", 1);
		}
		store.trades.put(tid, t);
		return ok(tid);
	}

	/** 该用户的订单（visitorId给出时须一致）；先处理超时未付款 */
	private Map<String, Object> trade(MivoriaRequest<?> r, Long tid) {
		Map<String, Object> user = sessionUser(r);
		Map<String, Object> t = store.trades.get(tid);
		// The order must exist, belong to the session's user and not be deleted. A visitorId, when
		// given, must match the order's shop.
		if (t == null || !t.get("userId").equals(user.get("id")) || I(t.get("isDeleted")) != 0
				|| r.getVisitorId() != null && !r.getVisitorId().equals(t.get("visitorId"))) {
			throw new Fail("KEY_301", "订单不存在");
		}
		expire(t);
		return t;
	}

	private void expire(Map<String, Object> t) {
		// Only WAIT_BUYER_PAY expires; an order in WAIT_PAY_CALLBACK stays open past validTime.
		if ("WAIT_BUYER_PAY".equals(t.get("status")) && now() > L(t.get("validTime"))) {
			close(t, "买家下单已超时未付款，订单自动关闭");
		}
	}

	/** 关闭订单；用过的红包退回 */
	private void close(Map<String, Object> t, String sellerMemo) {
		t.put("status", "TRADE_CLOSE");
		t.put("endTime", now());
		if (sellerMemo != null) {
			t.put("sellerMemo", sellerMemo);
		}
		// A used coupon returns to status 0 even if it has expired meanwhile, in which case
		// couponsOf shows it as 2.
		Map<String, Object> coupon = t.get("couponId") == null ? null : store.coupons.get(L(t.get("couponId")));
		if (coupon != null) {
			coupon.put("status", 0);
		}
	}

	private void paid(Map<String, Object> t) {
		t.put("status", "WAIT_SELLER_ACCEPT");
		t.put("payTime", now());
	}

	/** 买家一方的状态变更（类型见客户端 TradeStatusUpdateType） */
	private Map<String, Object> updateTradeStatus(TradeStatusUpdateRequest q) throws IOException {
		Map<String, Object> t = trade(q, q.getTid());
		String s = (String) t.get("status");
		// payType 1 is online payment; other types have no payment step.
		boolean online = I(t.get("payType")) == 1;
		boolean waitPay = "WAIT_BUYER_PAY".equals(s) || "WAIT_PAY_CALLBACK".equals(s);
		switch (q.getType()) {
		case 1: // 付款成功（支付宝通知可能已先到）
			// If alipayNotify has already marked the order paid, type 1 succeeds without change.
			// An order that was never paid fails.
			if (waitPay) {
				paid(t);
			} else if (t.get("payTime") == null) {
				throw new Fail("KEY_307", "订单状态已变化，请刷新后重试");
			}
			break;
		case 5: // 等待支付结果
			if (!waitPay) {
				throw new Fail("KEY_307", "订单状态已变化，请刷新后重试");
			}
			t.put("status", "WAIT_PAY_CALLBACK");
			break;
		case 4: // 取消：未付款或货到付款未接单直接关闭，已在线付款未接单转为申请退款
			// && binds first: close when waiting for payment, or when waiting for acceptance of an
			// order that is not paid online. A paid order waiting for acceptance becomes a refund
			// request instead.
			if ("WAIT_BUYER_PAY".equals(s) || "WAIT_SELLER_ACCEPT".equals(s) && !online) {
				close(t, null);
			} else if ("WAIT_SELLER_ACCEPT".equals(s)) {
				t.put("status", "WAIT_SELLER_AGREE");
				t.put("refundTime", now());
			} else {
				throw new Fail("KEY_307", "订单状态已变化，请刷新后重试");
			}
			break;
		case 3: // 申请退款
			// A refund after acceptance is possible only for orders paid online.
			if (!"WAIT_BUYER_CONFIRM_GOODS".equals(s) || !online) {
				throw new Fail("KEY_307", "订单状态已变化，请刷新后重试");
			}
			t.put("status", "WAIT_SELLER_AGREE");
			t.put("refundTime", now());
			break;
		case 2: // 确认收货
			if (!"WAIT_BUYER_CONFIRM_GOODS".equals(s)) {
				throw new Fail("KEY_307", "订单状态已变化，请刷新后重试");
			}
			t.put("status", "TRADE_FINISHED");
			t.put("endTime", now());
			break;
		default:
			throw new Fail("KEY_305", "参数type无效");
		}
		// modified changes only when one of the cases above succeeded; a failure throws first.
		t.put("modified", now());
		return ok(null);
	}

	/**
	 * Shop-side hook (the app has no call for it): accept an order (WAIT_BUYER_CONFIRM_GOODS), close it or
	 * agree to a refund (TRADE_CLOSE), finish it, or any other status name.
	 */
	private Map<String, Object> moveTrade(Map<?, ?> in) throws IOException {
		// tid must be a JSON number; a missing or unknown tid gives KEY_301.
		Map<String, Object> t = in.get("tid") == null ? null : store.trades.get(L(in.get("tid")));
		if (t == null) {
			throw new Fail("KEY_301", "订单不存在");
		}
		String status = (String) in.get("status");
		if (!TRADE_STATUS.contains(status)) {
			throw new Fail("KEY_305", "status无效");
		}
		// The new status is set whatever the current one is; this hook checks no transitions. Only
		// the side fields differ by target.
		if ("WAIT_BUYER_CONFIRM_GOODS".equals(status)) {
			t.putAll(row("acceptTime", now(), "consignTime", now(), "isAcceptOrder", true));
		} else if ("TRADE_CLOSE".equals(status)) {
			// The refund counts as agreed only when the buyer had asked for one. close also
			// returns any coupon used.
			if ("WAIT_SELLER_AGREE".equals(t.get("status"))) {
				t.put("isAgreeRefund", 1);
			}
			close(t, null);
		} else if ("TRADE_FINISHED".equals(status)) {
			t.put("endTime", now());
		}
		t.put("status", status);
		if (in.get("sellerMemo") != null) {
			t.put("sellerMemo", in.get("sellerMemo"));
		}
		t.put("modified", now());
		return ok(t.get("tid"));
	}

	// ---------- 红包 ----------

	/** 用户的红包；未用而过期的显示为已过期(2) */
	private List<Map<String, Object>> couponsOf(Map<String, Object> user) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : store.coupons.values()) {
			if (c.get("userId").equals(user.get("id"))) {
				// The expired view is a copy, so the stored status stays 0; a coupon returned by
				// close can show as 2 here.
				rows.add(I(c.get("status")) == 0 && L(c.get("expired")) < now() ? with(c, "status", 2) : c);
			}
		}
		// Sorted by status: usable 0 first, then used 1, then expired 2.
		rows.sort(Comparator.comparingInt(c -> I(c.get("status"))));
		return rows;
	}

	/** 按模板发红包，有效期到第validDays天结束 */
	private int grant(Map<String, Object> user, List<Map<String, Object>> templates) {
		for (Map<String, Object> c : templates) {
			long id = store.nextId();
			// Valid through the end of day validDays counted from today in the system zone:
			// validDays 0 expires today at 23:59:59.999.
			long expired = LocalDate.now().plusDays(I(c.get("validDays"))).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			store.coupons.put(id, row("id", id, "userId", user.get("id"), "name", c.get("name"), "amount", D(c.get("amount")),
					"satisfyAmount", D(c.get("satisfyAmount")), "type", I(c.get("type")), "memo", c.get("memo"), "status", 0,
					"expired", expired, "created", now()));
		}
		return templates.size();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> addCoupons(UserCouponAddRequest q) throws IOException {
		// Type 1 redeems an exchange code, type 0 an invite code; any other type fails with
		// KEY_029.
		Map<String, Object> user = sessionUser(q);
		if (q.getType() == 1) {
			// Codes are looked up trimmed and upper-cased. Each user can redeem a given code once,
			// through its usedBy list.
			Map<String, Object> code = store.exchangeCodes.get(q.getExchangeCode().trim().toUpperCase());
			if (code == null || ((List<Object>) code.get("usedBy")).contains(user.get("id"))) {
				throw new Fail("KEY_031", "兑换码已失效");
			}
			// validUntil is an ISO date, and its last day still counts.
			if (LocalDate.parse((String) code.get("validUntil")).isBefore(LocalDate.now())) {
				throw new Fail("KEY_030", "红包活动已结束");
			}
			((List<Object>) code.get("usedBy")).add(user.get("id"));
			// The reply is the number of coupons granted from the code's templates.
			return ok(grant(user, (List<Map<String, Object>>) code.get("coupons")));
		}
		if (q.getType() == 0) {
			Map<String, Object> inviter = byInviteCode(q.getInviteCode().trim());
			if (inviter == null) {
				throw new Fail("KEY_032", "邀请码已失效");
			}
			// A user can enter only one invite code.
			if (user.get("invitedBy") != null) {
				throw new Fail("KEY_027", "该用户已经输入过邀请码");
			}
			// Refuses self-invites and invites back to one's own inviter; the identity test works
			// because both maps come from store.users.
			if (inviter == user || user.get("id").equals(inviter.get("invitedBy"))) {
				throw new Fail("KEY_028", "不能互相邀请");
			}
			user.put("invitedBy", inviter.get("id"));
			Map<String, Object> reward = (Map<String, Object>) store.seed.get("inviteReward");
			// The inviter gets one reward coupon and an invite row for the list.
			grant(inviter, Arrays.asList(reward));
			store.invites.add(row("inviterId", inviter.get("id"), "inviteeId", user.get("id"), "inviteeName",
					user.get("userName") != null ? user.get("userName") : user.get("mobile"), "amount", D(reward.get("amount")), "confirmDate", now()));
			// The reply counts only the invitee's coupons.
			return ok(grant(user, (List<Map<String, Object>>) store.seed.get("inviteCoupons")));
		}
		throw new Fail("KEY_029", "参数type无效");
	}

	// ---------- 工具 ----------

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> shopRows(Long shopId, String what) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Object> shop = store.shops.get(shopId);
		if (shop != null) {
			Map<Object, Object> catNames = new HashMap<Object, Object>();
			((List<Map<String, Object>>) shop.get("categories")).forEach(c -> catNames.put(L(c.get("id")), c.get("name")));
			for (Map<String, Object> m : (List<Map<String, Object>>) shop.get(what)) {
				// Each row is a copy that has the shop id and category name added. Rows without a
				// categoryId key get a null name, which pick drops. An unknown shop gives an empty
				// list.
				rows.add(with(m, "visitorId", shopId, "categoryName", m.containsKey("categoryId") ? catNames.get(L(m.get("categoryId"))) : null));
			}
		}
		return rows;
	}

	private static Map<String, Object> ok(Object body) throws IOException {
		Map<String, Object> reply = row("success", true);
		if (body != null) {
			// Strings and numbers go as their text, other values as a JSON string: ok(42) gives
			// body "42". A null body leaves the key out.
			reply.put("body", body instanceof String || body instanceof Number ? body.toString() : JSON.writeValueAsString(body));
		}
		return reply;
	}

	/** 分页列表（页码从1开始，小于1按1） */
	private static Map<String, Object> list(List<Map<String, Object>> rows, Integer pageNow, Integer pageSize, String... keys) throws IOException {
		// Without a pageSize, all rows come in one page. Example: 23 rows, size 10, page 3 give
		// rows 20 to 22; page 4 is empty, and totalCount stays 23.
		int size = pageSize == null || pageSize < 1 ? Math.max(rows.size(), 1) : pageSize;
		int page = pageNow == null || pageNow < 1 ? 1 : pageNow;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			out.add(pick(rows.get(i), keys));
		}
		Map<String, Object> reply = ok(out);
		reply.put("totalCount", rows.size());
		return reply;
	}

	private static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			// Keys at even positions must be Strings; an odd count of arguments throws.
			// LinkedHashMap keeps the given order in the JSON.
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	private static Map<String, Object> with(Map<String, Object> source, Object... keyValues) {
		// The copy is shallow, so nested lists such as shopOrderList are shared with the source.
		Map<String, Object> copy = new LinkedHashMap<String, Object>(source);
		copy.putAll(row(keyValues));
		return copy;
	}

	/** 只取给出的非空属性 */
	private static Map<String, Object> pick(Map<String, Object> source, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			// Keys with null values are dropped, so the client never sees them.
			if (source.get(k) != null) {
				out.put(k, source.get(k));
			}
		}
		return out;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static long L(Object o) {
		// null reads as 0; a value that isn't a Number throws ClassCastException.
		return o == null ? 0 : ((Number) o).longValue();
	}

	private static int I(Object o) {
		return o == null ? 0 : ((Number) o).intValue();
	}

	private static double D(Object o) {
		return o == null ? 0 : ((Number) o).doubleValue();
	}

	private static BigDecimal money(Object o) {
		// valueOf keeps the decimal text of the double, so 12.345 becomes 12.35 with HALF_UP.
		return BigDecimal.valueOf(D(o)).setScale(2, RoundingMode.HALF_UP);
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		// Haversine with Earth's mean radius of 6371000 m, so the result is in meters.
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

}
