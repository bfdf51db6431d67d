/*
 * Wraps each remote call this client makes in one static method. The method builds the matching
 * Mivoria request, sends it through doExecute, checks the response and turns its body into a model
 * object, a list wrapper, a number or a raw string. Every public method runs the same sequence:
 * fill the request, call doExecute, call printLog, run the success checks, then read the body.
 * Each failure stage in each method uses its own ErrorInfo key, so the key alone tells where a
 * call stopped. The class keeps no fields, so calls share no state, and every send uses a fresh
 * MivoriaClient.
 */
package com.obreto.netops.app.module;

import com.mivoria.api.MivoriaClient;
import com.mivoria.api.MivoriaRequest;
import com.mivoria.api.MivoriaResponse;
import com.mivoria.api.request.AlipayNotifyRequest;
import com.mivoria.api.request.CarouselImgGetRequest;
import com.mivoria.api.request.DishCatListGetRequest;
import com.mivoria.api.request.DishListGetRequest;
import com.mivoria.api.request.IsRegisterRequest;
import com.mivoria.api.request.LoginByMobileRequest;
import com.mivoria.api.request.LoginByThirdpartyRequest;
import com.mivoria.api.request.MobileCodeAddRequest;
import com.mivoria.api.request.PlatformInfoGetRequest;
import com.mivoria.api.request.ResetPasswordRequest;
import com.mivoria.api.request.ShopInfoGetRequest;
import com.mivoria.api.request.ShopListGetRequest;
import com.mivoria.api.request.TradeAddRequest;
import com.mivoria.api.request.TradeInfoGetRequest;
import com.mivoria.api.request.TradeStatusUpdateRequest;
import com.mivoria.api.request.UserAddressAddRequest;
import com.mivoria.api.request.UserAddressDelRequest;
import com.mivoria.api.request.UserAddressEditRequest;
import com.mivoria.api.request.UserAddressInfoGetRequest;
import com.mivoria.api.request.UserAddressListGetRequest;
import com.mivoria.api.request.UserCouponAddRequest;
import com.mivoria.api.request.UserCouponCountGetRequest;
import com.mivoria.api.request.UserCouponHtmlRequest;
import com.mivoria.api.request.UserCouponListGetRequest;
import com.mivoria.api.request.UserInfoAddRequest;
import com.mivoria.api.request.UserInfoGetRequest;
import com.mivoria.api.request.UserInfoUpdateRequest;
import com.mivoria.api.request.UserInviteListGetRequest;
import com.mivoria.api.request.UserPortraitsAddRequest;
import com.mivoria.api.request.UserTradeDeleteRequest;
import com.mivoria.api.request.UserTradeListGetRequest;
import com.mivoria.api.response.AlipayNotifyResponse;
import com.mivoria.api.response.CarouselImgGetResponse;
import com.mivoria.api.response.DishCatListGetResponse;
import com.mivoria.api.response.DishListGetResponse;
import com.mivoria.api.response.IsRegisterResponse;
import com.mivoria.api.response.LoginByMobileResponse;
import com.mivoria.api.response.LoginByThirdpartyResponse;
import com.mivoria.api.response.MobileCodeAddResponse;
import com.mivoria.api.response.PlatformInfoGetResponse;
import com.mivoria.api.response.ResetPasswordResponse;
import com.mivoria.api.response.ShopInfoGetResponse;
import com.mivoria.api.response.ShopListGetResponse;
import com.mivoria.api.response.TradeAddResponse;
import com.mivoria.api.response.TradeStatusUpdateResponse;
import com.mivoria.api.response.UserAddressAddResponse;
import com.mivoria.api.response.UserAddressDelResponse;
import com.mivoria.api.response.UserAddressEditResponse;
import com.mivoria.api.response.UserAddressListGetResponse;
import com.mivoria.api.response.UserCouponCountGetResponse;
import com.mivoria.api.response.UserCouponListGetResponse;
import com.mivoria.api.response.UserCouponsAddResponse;
import com.mivoria.api.response.UserCouponsHtmlResponse;
import com.mivoria.api.response.UserInfoAddResponse;
import com.mivoria.api.response.UserInfoUpdateResponse;
import com.mivoria.api.response.UserInviteListResponse;
import com.mivoria.api.response.UserPortraitsAddResponse;
import com.mivoria.api.response.UserTradeDeleteResponse;
import com.mivoria.api.response.UserTradeListGetResponse;
import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.DateHelper;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.common.JsonHelper;
import com.obreto.netops.app.exception.AndApiException;
import com.obreto.netops.app.exception.AndHttpException;
import com.obreto.netops.app.exception.AndJsonException;
import com.obreto.netops.app.exception.AndRunException;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.model.Coupon;
import com.obreto.netops.app.model.CouponList;
import com.obreto.netops.app.model.Dish;
import com.obreto.netops.app.model.DishCategory;
import com.obreto.netops.app.model.DishCategoryList;
import com.obreto.netops.app.model.DishList;
import com.obreto.netops.app.model.ImageInfo;
import com.obreto.netops.app.model.ImageInfoList;
import com.obreto.netops.app.model.InviteRecord;
import com.obreto.netops.app.model.InviteRecordList;
import com.obreto.netops.app.model.InviteShare;
import com.obreto.netops.app.model.MobileCode;
import com.obreto.netops.app.model.Resources;
import com.obreto.netops.app.model.Shop;
import com.obreto.netops.app.model.ShopList;
import com.obreto.netops.app.model.ShopTrade;
import com.obreto.netops.app.model.User;
import com.obreto.netops.app.model.UserAddress;
import com.obreto.netops.app.model.UserAddressList;
import com.obreto.netops.app.model.UserTrade;
import com.obreto.netops.app.model.UserTradeList;

import java.util.ArrayList;

/**
 * Dooye面向服务渠道API
 */
public class MivoriaAPI {

    /**
     * Sends any request and returns its response cast to whatever response type the caller assigns
     * it to. The cast is unchecked, so T is chosen by the assignment target at the call site, and
     * a mismatched target would surface as a ClassCastException there rather than inside this try.
     * Any exception raised while logging or posting, checked or not, is wrapped into an
     * AndHttpException with KEY_71031. Callers therefore see send failures under that one key,
     * apart from the per-method keys used later.
     */
    private static <T extends MivoriaResponse> T doExecute(MivoriaRequest<?> request) throws BaseException {
        T t;
        try {
            // Start and end timestamps are logged with the request's simple class name, so the
            // pair of log lines brackets the time spent in one doPost call.
            AppContext.showLog(String.format("【Date %s】doPost begin：%s", request.getClass().getSimpleName(), DateHelper.getStringDate()));
            //初始化HTTP客户端
            MivoriaClient dooyerClient = new MivoriaClient();
            // A new client is created for every call, so nothing is carried from one request to
            // the next through this class.
            t = (T) dooyerClient.doPost(request);
            AppContext.showLog(String.format("【Date %s】doPost end：%s", request.getClass().getSimpleName(), DateHelper.getStringDate()));
            return t;
        } catch (Exception e) {
            throw AndHttpException.newInstance(ErrorInfo.KEY_71031, e);
        }
    }

    private static void printLog(MivoriaRequest<?> request, MivoriaResponse response) {
    }

    /**
     * 获取轮播图
     * @param  sessionKey
     * @param  userId
     * @return
     * @throws BaseException
     */
    public static final ImageInfoList getCarouselImg(String sessionKey, Long userId) throws BaseException {
        // Only the session key and user id are sent. The result combines the converted images with
        // the server's total count.
        CarouselImgGetRequest request = new CarouselImgGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);

        ArrayList<Resources> imageInfos;

        CarouselImgGetResponse res = doExecute(request);
        printLog(request, res);

        // isSuccess() is tested first and getSuccess() only after it passes. The first check that
        // fails decides the key, here KEY_71032 or KEY_71033, and the response's error code goes
        // with it into the AndApiException. The same two-step check recurs in every method below,
        // each with its own pair of keys.
        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71032);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71033);
            }
        }

        try{
            // A null or empty body is not an error here. For example, a body of "" gives an
            // ImageInfoList over an empty list, with totalCount still taken from the response.
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                imageInfos = JsonHelper.jsonToList(res.getBody(), ArrayList.class, Resources.class);
            } else {
                imageInfos = new ArrayList<Resources>();
            }
            // toImageInfo runs inside the try, so any failure while converting entries is also
            // reported as AndJsonException KEY_71035 and does not escape raw.
            ImageInfoList result =  new ImageInfoList(toImageInfo(imageInfos), res.getTotalCount());
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71035, e);
        }
    }

    /**
     * Copies each Resources entry into an ImageInfo built from its value1 and value2 fields,
     * keeping the input order. An empty input gives an empty list. The only caller never passes
     * null because it substitutes an empty list first.
     */
    private static ArrayList<ImageInfo> toImageInfo(ArrayList<Resources> resourcesImages) {
        ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
        for(Resources res : resourcesImages) {
            result.add(new ImageInfo(res.getValue1(), res.getValue2()));
        }
        return result;

    }

    /**
     * 获取菜谱分类
     * @param  sessionKey
     * @param  userId
     * @param  visitorId
     * @return
     * @throws BaseException
     */
    public static final DishCategoryList getDishCatList(String sessionKey, Long userId, Long visitorId) throws BaseException {
        DishCatListGetRequest request = new DishCatListGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        // visitorId is forwarded alongside the session key and user id. The other calls that take
        // it, such as getShopInfo and getUserTradeInfo, do the same.
        request.setVisitorId(visitorId);

        ArrayList<DishCategory> dishCategories;

        DishCatListGetResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71036);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71037);
            }
        }

        // Unlike the carousel, shop and address lists, an empty category body counts as an API
        // failure (KEY_71038). A missing body therefore raises an exception instead of producing
        // an empty wrapper.
        if (res.getBody() == null || res.getBody().isEmpty()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71038);
        }

        try{
            // Parse failures become AndJsonException KEY_71039. The total count is read from the
            // response, not from the size of the parsed list.
            dishCategories = JsonHelper.jsonToList(res.getBody(), ArrayList.class, DishCategory.class);
            DishCategoryList result =  new DishCategoryList(dishCategories, res.getTotalCount());
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71039, e);
        }
    }

    /**
     * 获取菜谱列表
     * @param  sessionKey
     * @param  userId
     * @param  visitorId
     * @param  dishCatId
     * @return
     * @throws BaseException
     */
    public static final DishList getDishList(String sessionKey, Long userId, Long visitorId, Long dishCatId) throws BaseException {
        DishListGetRequest request = new DishListGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        request.setVisitorId(visitorId);
        // dishCatId is the one field this request adds over getDishCatList. The other three
        // arguments are forwarded unchanged.
        request.setDishCatId(dishCatId);

        ArrayList<Dish> dishs;

        DishListGetResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71044);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71045);
            }
        }

        // As with categories, an empty dish body throws KEY_71046 before any parsing is attempted.
        if (res.getBody() == null || res.getBody().isEmpty()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71046);
        }

        try{
            // Malformed JSON is reported as AndJsonException KEY_71047. The DishList pairs the
            // parsed dishes with the response's totalCount.
            dishs = JsonHelper.jsonToList(res.getBody(), ArrayList.class, Dish.class);
            DishList result =  new DishList(dishs, res.getTotalCount());
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71047, e);
        }
    }

    /**
     * 获取店铺列表
     */
    public static final ShopList getShopList(String sessionKey, Double latitude, Double longitude, Integer radius, Integer pageNo, Integer pageSize, Long userId, Integer repastType) throws BaseException {
        // Coordinates, radius, page size and repastType are forwarded as given. pageNo is written
        // to the request's pageNow field.
        ShopListGetRequest request = new ShopListGetRequest();
        request.setSessionKey(sessionKey);
        request.setLatitude(latitude);
        request.setLongitude(longitude);
        request.setRadius(radius);
        request.setPageNow(pageNo);
        request.setPageSize(pageSize);
        request.setRepastType(repastType);
        // userId is set only when it is non-null. A caller without a user passes null, and the
        // request keeps whatever userId it was constructed with.
        if(userId!=null){
        	request.setUserId(userId);
        }

        ArrayList<Shop> shops;

        ShopListGetResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71048);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71049);
            }
        }

        try{
            // An empty body yields an empty shop list. For example, a null body gives a ShopList
            // over a new empty ArrayList, with totalCount from the response.
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                shops = JsonHelper.jsonToList(res.getBody(), ArrayList.class, Shop.class);
            } else {
                shops = new ArrayList<Shop>();
            }
            ShopList result =  new ShopList(shops, res.getTotalCount());
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71050, e);
        }
    }

    /**
     * 【公共】获取店铺信息
     * @param  userId
     * @param  sessionKey
     * @param  visitorId
     * @return          
     * @throws BaseException
     */
    public static final Shop getShopInfo(String sessionKey, Long userId, Long visitorId) throws BaseException {
        ShopInfoGetRequest request = new ShopInfoGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        request.setVisitorId(visitorId);

        // result starts as null and stays null when the body is empty. Callers must handle a null
        // Shop even after both success checks pass.
        Shop result = null;

        ShopInfoGetResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71051);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71052);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                // Only a non-empty body is parsed. Bad JSON becomes AndJsonException KEY_71053.
                result = JsonHelper.jsonToObject(res.getBody(), Shop.class);
            }
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71053, e);
        }
    }

    /**
     * 获取指定用户收货地址信息
     * @param  sessionKey
     * @param  addressId
     * @param  userId
     * @param  isDefaultAddress
     * @return
     * @throws BaseException
     */
    public static final UserAddress getUserAddressInfo(String sessionKey, Long addressId, Long userId, Integer isDefaultAddress) throws BaseException {
    	// All four arguments are forwarded unchanged, including any nulls. This method does not
    	// choose between addressId and the isDefaultAddress flag.
    	UserAddressInfoGetRequest request = new UserAddressInfoGetRequest();
        request.setSessionKey(sessionKey);
        request.setAddressId(addressId);
        request.setUserId(userId);
        request.setIsDefaultAddress(isDefaultAddress);

        UserAddress result = null;

        // Held as the base MivoriaResponse type, so T is inferred as MivoriaResponse and only the
        // common accessors are used.
        MivoriaResponse res = doExecute(request);

        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71007);
        }else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71008);
            }
        }

        try{
            // An empty body returns null without an error. userAddressAdd differs: there a missing
            // body is an error.
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                result = JsonHelper.jsonToObject(res.getBody(), UserAddress.class);
            }
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71009, e);
        }

    }

    /**
     * 获取收货信息
     * @param  sessionKey
     * @param  userId
     * @param  pageNo
     * @param  pageSize
     * @return          
     * @throws BaseException
     */
    public static final UserAddressList getUserAddressList(String sessionKey, Long userId, Integer pageNo, Integer pageSize) throws BaseException{
        UserAddressListGetRequest request = new UserAddressListGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        // The paging arguments are forwarded as given; pageNo goes into the pageNow field, as in
        // getShopList.
        request.setPageNow(pageNo);
        request.setPageSize(pageSize);

        ArrayList<UserAddress> userAddresses;

        UserAddressListGetResponse res = doExecute(request);

        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71010);
        }else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71011);
            }
        }

        try{
            // An empty body becomes an empty UserAddressList with the response's totalCount. Only
            // malformed JSON fails, with KEY_71012.
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                userAddresses = JsonHelper.jsonToList(res.getBody(), ArrayList.class, UserAddress.class);
            } else {
                userAddresses = new ArrayList<UserAddress>();
            }
            UserAddressList result =  new UserAddressList(userAddresses, res.getTotalCount());
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71012, e);
        }
    }

    /**
     * 【公共】会话获取用户资料
     * @param  sessionKey
     * @param  userId
     * @return          
     * @throws BaseException
     */
    public static final User getUserBySessionKey(String sessionKey, Long userId) throws BaseException {
        UserInfoGetRequest request = new UserInfoGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);

        // The method may return null. An empty body after passing checks leaves result null, and
        // no validate() call is made here, unlike the login methods.
        User result = null;

        MivoriaResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71054);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71055);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                // Parsing produces the User as the server sent it. Bad JSON is reported as
                // KEY_71056.
                result = JsonHelper.jsonToObject(res.getBody(), User.class);
            }
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71056, e);
        }
    }

    /**
     * 【公共】获取订单详情信息
     * @param  sessionKey
     * @param  userId      
     * @param  tid
     * @param  visitorId
     * @return           
     * @throws BaseException
     */
    public static final ShopTrade getUserTradeInfo(String sessionKey, Long userId, Long tid, Long visitorId) throws BaseException {
        TradeInfoGetRequest request = new TradeInfoGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        request.setTid(tid);
        request.setVisitorId(visitorId);

        // result remains null when the body is empty, so a successful call can still return no
        // ShopTrade.
        ShopTrade result = null;

        MivoriaResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71020);
        }else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71021);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                // The order detail is parsed from the body only when one is present. Parse
                // failures are reported as AndJsonException KEY_71022.
                result = JsonHelper.jsonToObject(res.getBody(), ShopTrade.class);
            }
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71022, e);
        }
    }

    /**
     * 会话获取用户订单
     * @param  sessionKey
     * @param  userId      
     * @param  pageNow
     * @param  pageSize
     * @return             
     * @throws BaseException
     */
    public static final UserTradeList getUserTradeList(String sessionKey, Long userId, Integer pageNow, Integer pageSize) throws BaseException {
        UserTradeListGetRequest request = new UserTradeListGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        // pageNow and pageSize are Integer objects forwarded as given, so null paging values reach
        // the request unchanged.
        request.setPageNow(pageNow);
        request.setPageSize(pageSize);

        ArrayList<UserTrade> trades;

        UserTradeListGetResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71015);
        }else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71016);
            }
        }

        try{
            // An empty body becomes an empty UserTradeList with the server's totalCount. Malformed
            // JSON throws KEY_71017.
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                trades = JsonHelper.jsonToList(res.getBody(), ArrayList.class, UserTrade.class);
            } else {
                trades = new ArrayList<UserTrade>();
            }
            UserTradeList result =  new UserTradeList(trades, res.getTotalCount());
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71017, e);
        }
    }

    /**
     * 【公共】服务端校验验证码后判断手机号码是否已注册，已注册时登录，未注册时返回null
     * @param  mobile
     * @param  mobileCode 手机验证码
     * @return          
     * @throws BaseException
     */
    public static final User isRegisterUser(String mobile, String mobileCode) throws BaseException {
    	IsRegisterRequest request = new IsRegisterRequest();
    	request.setMobile(mobile);
    	request.setMobileCode(mobileCode);

        User result = null;

        IsRegisterResponse res = doExecute(request);
        printLog(request, res);

        // Only an isSuccess() failure throws here, with KEY_71057. A failed getSuccess() is
        // handled by the branch below.
        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71057);
        } else {
            if (!res.getSuccess()) {
                // A failed getSuccess() is not treated as an error. It is the null outcome, so
                // callers can tell a null return from a returned User.
                result = null;
            } else {
                try{
                    if (res.getBody() != null && !res.getBody().isEmpty()) {
                        result = JsonHelper.jsonToObject(res.getBody(), User.class);
                    }
                } catch (Exception e) {
                    throw AndJsonException.newInstance(ErrorInfo.KEY_71058, e);
                }
                // A passing check must come with a usable User. A missing body, or a User without
                // a session key, throws KEY_71078. A non-null return from this method therefore
                // always carries a non-empty session key.
                validate(result, ErrorInfo.KEY_71078);
            }
        }

        return result;
    }

    /**
     * Shared check for the methods that hand back a logged-in User. It rejects a null user, or one
     * whose session key is null or empty, with an AndApiException. The error code is null because
     * this check uses no response error code; the caller's key keeps each call site
     * distinguishable.
     */
    private static void validate(User user, ErrorInfo errorInfo) throws AndApiException {
        if (user == null) {
            throw AndApiException.newInstance(null, new Exception(), errorInfo);
        }

        // The session key is the only field checked. Other User fields may still be missing when
        // validate passes.
        String sessionkey = user.getSessionKey();
        if (sessionkey == null || sessionkey.isEmpty()) {
            throw AndApiException.newInstance(null, new Exception(), errorInfo);
        }
    }

    /**
     * 【公共】登陆用户
     * @param  mobile
     * @param  passWord
     * @return          
     * @throws BaseException
     */
    public static final User loginByMobile(String mobile, String passWord) throws BaseException {
        LoginByMobileRequest request = new LoginByMobileRequest();
        request.setMobile(mobile);
        request.setPassWord(passWord);

        User result = null;

        LoginByMobileResponse res = doExecute(request);
        printLog(request, res);

        // Both success checks throw here (KEY_71059, KEY_71060). Unlike isRegisterUser, a failed
        // getSuccess() never produces a null return.
        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71059);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71060);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                result = JsonHelper.jsonToObject(res.getBody(), User.class);
            }
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71061, e);
        }

        // validate runs after parsing. An empty body (result still null) and a User lacking a
        // session key both end as KEY_71079, never as a null return.
        validate(result, ErrorInfo.KEY_71079);

        return result;
    }

    /**
     * 【公共】第三方登录
     * @param  loginType
     * @param  openId
     * @param  userName
     * @param  accessToken
     * @return             
     * @throws BaseException
     */
    public static final User loginByThirdparty(String loginType, String openId, String userName, String accessToken) throws BaseException {
        LoginByThirdpartyRequest request = new LoginByThirdpartyRequest();
        request.setLoginType(loginType);
        request.setOpenId(openId);
        request.setUserName(userName);
        // All four third-party values are forwarded untouched. loginType is a plain string, and
        // this method does not check it.
        request.setAccessToken(accessToken);

        User result = null;

        LoginByThirdpartyResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71062);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71063);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                result = JsonHelper.jsonToObject(res.getBody(), User.class);
            }
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71064, e);
        }

        // Same guard as loginByMobile, with key KEY_71080. A successful return always has a
        // non-empty session key.
        validate(result, ErrorInfo.KEY_71080);

        return result;
    }

    /**
     * 【公共】注册用户
     * @param  mobile   
     * @param  mobileCode 
     * @param  passWord 
     * @return          
     * @throws BaseException
     */
    public static final User registerUser(String mobile, String mobileCode, String passWord) throws BaseException {
        UserInfoAddRequest request = new UserInfoAddRequest();
        request.setMobile(mobile);
        request.setMobileCode(mobileCode);
        // The verification code and password travel in the same request as the mobile number.
        request.setPassWord(passWord);

        User result = null;

        UserInfoAddResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71065);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71066);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                result = JsonHelper.jsonToObject(res.getBody(), User.class);
            }
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71067, e);
        }

        // Registration must yield a User with a session key. Otherwise KEY_71077 is thrown, even
        // though both success flags passed.
        validate(result, ErrorInfo.KEY_71077);

        return result;
    }

    /**
     * 【公共】更新用户头像
     * @param  userId
     * @param  userImgByteStr
     * @param  sessionKey
     * @return          
     * @throws BaseException
     */
    public static final String updateUserHeaderImage(Long userId, String userImgByteStr, String sessionKey) throws BaseException {
        UserPortraitsAddRequest request = new UserPortraitsAddRequest();
        request.setUserId(userId);
        // The image travels as a string in picBLOB. This method does no encoding, so callers must
        // supply the value in the form the request expects.
        request.setPicBLOB(userImgByteStr);
        request.setSessionKey(sessionKey);

        UserPortraitsAddResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71085);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71086);
            }
        }

        // A null or empty body is an error (KEY_71087). Otherwise the raw body string is returned
        // as is, without JSON parsing.
        if (res.getBody() == null || "".equals(res.getBody())) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71087);
        }

        return res.getBody();
    }

    /**
     * 【公共】更新用户资料---更新密码
     */
    public static final User updateUserInfo(String mobile, Long userId, String passWord, String sessionKey) throws BaseException {
    	UserInfoUpdateRequest request = new UserInfoUpdateRequest();
    	request.setUserId(userId);
    	request.setPassWord(passWord);
    	request.setSessionKey(sessionKey);
    	// Type 1 is sent with only the password set. updateUserName sends type 2 with only
    	// userName. The two methods share UserInfoUpdateRequest and differ in that field and in
    	// their error keys.
    	request.setType(1);
    	
        User result = null;

        UserInfoUpdateResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71068);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71069);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                // No validate() call follows here. An empty body returns null, so callers should
                // not rely on a refreshed User or session key.
                result = JsonHelper.jsonToObject(res.getBody(), User.class);
            }
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71070, e);
        }
    }
    
    /**
     * 【公共】更新用户资料---更新昵称
     */
        public static final User updateUserName(String mobile, Long userId, String userName, String sessionKey) throws BaseException {
        	UserInfoUpdateRequest request = new UserInfoUpdateRequest();
        	request.setUserId(userId);
        	request.setUserName(userName);
        	request.setSessionKey(sessionKey);
        	// Type 2 goes with userName, mirroring updateUserInfo's type 1 with the password.
        	request.setType(2);
        	
            User result = null;

            UserInfoUpdateResponse res = doExecute(request);
            printLog(request, res);

            if (!res.isSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71088);
            } else {
                if (!res.getSuccess()) {
                    throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71089);
                }
            }

            try{
                if (res.getBody() != null && !res.getBody().isEmpty()) {
                    // Parse failures are reported as AndJsonException KEY_71090. An empty body
                    // returns null.
                    result = JsonHelper.jsonToObject(res.getBody(), User.class);
                }
                return result;
            } catch (Exception e) {
                throw AndJsonException.newInstance(ErrorInfo.KEY_71090, e);
            }
        }

    /**
     * 【公共】修改密码
     * @param  mobile   
     * @param  mobileCode 
     * @param  passWord 
     * @return          
     * @throws BaseException
     */
    public static final User resetPassword(String mobile, String mobileCode, String passWord) throws BaseException {
    	ResetPasswordRequest request = new ResetPasswordRequest();
    	request.setMobile(mobile);
    	request.setMobileCode(mobileCode);
    	// The mobile number, verification code and new password are all sent in one request. No
    	// session key is needed.
    	request.setPassWord(passWord);

        User result = null;

        ResetPasswordResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71071);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71072);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                result = JsonHelper.jsonToObject(res.getBody(), User.class);
            }
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71073, e);
        }

        // Like the login methods, the reset must return a User with a session key, or KEY_71081 is
        // thrown.
        validate(result, ErrorInfo.KEY_71081);

        return result;
    }

    /**
     * 发送验证码
     * @param  mobile
     * @param  type
     * @param  codeType
     * @return               
     * @throws BaseException
     */
    public static final MobileCode sentMobileCode(String mobile, String type, String codeType) throws BaseException {
        MobileCodeAddRequest request = new MobileCodeAddRequest();
        request.setMobile(mobile);
        request.setCodeType(codeType);
        // type and codeType are forwarded as strings untouched. This method does not check their
        // values.
        request.setType(type);

        MobileCode result = null;

        MobileCodeAddResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71074);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71075);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                // MobileCode stays null when the body is empty. A failure while parsing it gives
                // KEY_71076.
                result = JsonHelper.jsonToObject(res.getBody(), MobileCode.class);
            }
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71076, e);
        }
    }

    /**
     * 新增用户收货地址
     * @param  sessionKey
     * @param  userId
     * @param  name
     * @param  mobile
     * @param  state
     * @param  city
     * @param  district
     * @param  address
     * @param  isDefault
     * @return           
     * @throws BaseException
     */
    public static final UserAddress userAddressAdd(String sessionKey, Long userId, String name, String mobile, 
    		String state, String city, String district,String address, Integer isDefault) throws BaseException {
    	UserAddressAddRequest request = new UserAddressAddRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        request.setName(name);
        request.setMobile(mobile);
        request.setState(state);
        request.setCity(city);
        request.setDistrict(district);
        request.setAddress(address);
        // isDefault is sent in the isDefaultAddress field. All address parts are forwarded without
        // any local validation.
        request.setIsDefaultAddress(isDefault);

        UserAddressAddResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71001);
        }else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71002);
            }
        }

        // Here a missing body is an error (KEY_71003), because the return value is the parsed
        // UserAddress.
        if (res.getBody() == null || res.getBody().isEmpty()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71003);
        }

        try{
            // Malformed JSON becomes AndJsonException KEY_71004.
            UserAddress result = JsonHelper.jsonToObject(res.getBody(), UserAddress.class);
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71004, e);
        }

    }

    /**
     * 删除用户收货地址
     * @param  sessionKey
     * @param  userId
     * @param  userAddressId
     * @return               
     * @throws BaseException
     */
    public static final Boolean userAddressDel(String sessionKey, Long userId, Long userAddressId) throws BaseException {
        UserAddressDelRequest request = new UserAddressDelRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        // userAddressId names the address to remove. Only the success flags are read; the body is
        // ignored.
        request.setUserAddressId(userAddressId);

        UserAddressDelResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71005);
        }else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71006);
            }
        }

        // This line is reached only after getSuccess() passed the check above. Failures leave as
        // exceptions (KEY_71005 or KEY_71006), not as a false return.
        return res.getSuccess();
    }

    /**
     * 编辑用户收货地址
     * @param  sessionKey
     * @param  userId
     * @param  name
     * @param  mobile
     * @param  state
     * @param  city
     * @param  district
     * @param  address
     * @param  userAddressId
     * @param  isDefaultAddress
     * @return                  
     * @throws BaseException
     */
    public static final Boolean userAddressEdit(String sessionKey, Long userId, String name, String mobile, String state, String city, String district, String address, Long userAddressId, Integer isDefaultAddress) throws BaseException {
        UserAddressEditRequest request = new UserAddressEditRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        // userAddressId selects the address being edited. Every other field is sent as given, so
        // null values reach the request unchanged.
        request.setUserAddressId(userAddressId);
        request.setName(name);
        request.setMobile(mobile);
        request.setState(state);
        request.setCity(city);
        request.setDistrict(district);
        request.setAddress(address);
        request.setIsDefaultAddress(isDefaultAddress);

        UserAddressEditResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71013);
        }else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71014);
            }
        }

        // As with deletion, this line is reached only after the flags pass. Failures come back as
        // KEY_71013 or KEY_71014 exceptions.
        return res.getSuccess();
    }

    /**
     * 创建订单
     * @param  sessionKey
     * @param  userId      
     * @param  addressId
     * @param  visitorId
     * @param  deliveryPeriods
     * @param  memo
     * @param  orders
     * @param  payment
     * @param  payType
     * @param  repastType
     * @param  receiveName
     * @param  recevieMobile
     * @param  promId
     * @param  couponId
     * @return             
     * @throws BaseException
     */
    public static final Long userTradeAdd(String sessionKey, Long userId, Long addressId, Long visitorId, String deliveryPeriods, 
    		String memo, String orders, String payment, String payType, String repastType, String receiveName, String recevieMobile,
    		Long promId, Long couponId) throws BaseException {
        TradeAddRequest request = new TradeAddRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        request.setAddressId(addressId);
        request.setVisitorId(visitorId);
        request.setDeliveryPeriods(deliveryPeriods);
        request.setMemo(memo);
        request.setOrders(orders);
        request.setPayment(payment);
        request.setPayType(payType);
        request.setRepastType(repastType);
        request.setReceiveName(receiveName);
        request.setRecevieMobile(recevieMobile);
        // Every argument is copied one to one. promId goes into the promotionId field, while
        // payment, payType and repastType travel as strings.
        request.setPromotionId(promId);
        request.setCouponId(couponId);

        TradeAddResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71023);
        }else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71024);
            }
        }

        try{
            // The body must be a plain decimal number, which becomes the returned Long. For
            // example, "1024" gives 1024L. A null, empty or non-numeric body makes Long.parseLong
            // throw, which is reported as a plain BaseException with KEY_71025.
            return Long.parseLong(res.getBody());
        } catch (Exception e) {
            throw new BaseException(ErrorInfo.KEY_71025, e);
        }
    }

    /**
     * 删除订单
     * @param  sessionKey
     * @param  userId      
     * @param  tid
     * @param  visitorId
     * @return              
     * @throws BaseException
     */
    public static final Boolean userTradeDelete(String sessionKey, Long userId, Long tid, Long visitorId) throws BaseException {
        UserTradeDeleteRequest request = new UserTradeDeleteRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        request.setTid(tid);
        // tid identifies the order. The call returns only the success flag and does not read the
        // body.
        request.setVisitorId(visitorId);

        UserTradeDeleteResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71018);
        }else{
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71019);
            }
        }

        // This line is reached only after both checks pass. Failures surface as KEY_71018 or
        // KEY_71019.
        return res.getSuccess();
    }

    /**
     *修改订单状态
     * @param sessionKey
     * @param userId
     * @param visitorId
     * @param Tid
     * @param tradeStatusType
     * @param payType
     * @return
     * @throws BaseException
     */
    public static final Boolean userTradeStatusUpdate(String sessionKey, Long userId, Long visitorId, Long Tid, Integer tradeStatusType, Integer payType) throws BaseException {
        TradeStatusUpdateRequest request = new TradeStatusUpdateRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        request.setVisitorId(visitorId);
        request.setTid(Tid);
        // tradeStatusType is sent in the request's type field, and the Tid argument is passed to
        // setTid. payType is an Integer here, unlike the String used by userTradeAdd.
        request.setType(tradeStatusType);
        request.setPayType(payType);

        TradeStatusUpdateResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71026);
        }else{
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71027);
            }
        }

        // This line is reached only after both checks pass. Failures surface as KEY_71026 or
        // KEY_71027.
        return res.getSuccess();
    }
    
    /**
     *支付宝支付结果通知后台
     * @param sessionKey
     * @param userId
     * @param tid
     * @param content
     * @return
     * @throws BaseException
     */
    public static final Long checPayResult(String sessionKey, Long userId, Long tid, String content) throws BaseException {
    	AlipayNotifyRequest request = new AlipayNotifyRequest();
    	request.setTid(tid);
    	request.setUserId(userId);
    	request.setSessionKey(sessionKey);
    	// content is forwarded unchanged as the request's result field.
    	request.setResult(content);

        AlipayNotifyResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71028);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71029);
            }
        }

        try{
            // The body is parsed as a Long. For example, "57" gives 57L, and anything
            // Long.parseLong rejects, including null, becomes a BaseException with KEY_71030.
            return Long.parseLong(res.getBody());
        } catch (Exception e) {
            throw new BaseException(ErrorInfo.KEY_71030, e);
        }
    }

    /**
     * 获取平台信息
     */
    public static final String platformInfoGet(int platformAuthType) throws BaseException {
        PlatformInfoGetRequest request = new PlatformInfoGetRequest();
        // platformAuthType is the only input. No session key or user id is sent with this request.
        request.setPlatformAuthType(platformAuthType);

        PlatformInfoGetResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71082);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71083);
            }
        }

        // A null or empty body raises KEY_71084. Otherwise the body is returned as a raw string
        // without parsing.
        if (res.getBody() == null || res.getBody().isEmpty()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71084);
        }

        return res.getBody();

    }
    
    /**
     * 兑换码兑换
     * @param sessionKey
     * @param userId
     * @param exchangeCode
     * @param inviteCode
     * @param codeType
     * @return
     * @throws BaseException
     */
    public static final Integer userCouponsExchange(String sessionKey, Long userId, String exchangeCode, String inviteCode, ConstantHelper.ExchangeCodeType codeType) throws BaseException {
        UserCouponAddRequest request = new UserCouponAddRequest();
        request.setUserId(userId);
        request.setSessionKey(sessionKey);
        request.setExchangeCode(exchangeCode);
        request.setInviteCode(inviteCode);
        // codeType is converted with getValue() before sending. A null codeType therefore fails
        // with a NullPointerException before any request goes out.
        request.setType(codeType.getValue());

        UserCouponsAddResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71091);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71092);
            }
        }

        try {
            // The body is parsed as an int and boxed to Integer. "3" returns 3, while a null,
            // empty, non-numeric or out-of-range body such as "3000000000" throws a BaseException
            // with KEY_71106.
            int parseInt = Integer.parseInt(res.getBody());
            return parseInt;
        } catch (Exception e) {
            throw new BaseException(ErrorInfo.KEY_71106, e);
        }
    }
    
    /**
     * 获取优惠券数量
     */
    public static final int getUserCouponsCount(String sessionKey, Long userId) throws BaseException {
    	UserCouponCountGetRequest request = new UserCouponCountGetRequest();
        request.setUserId(userId);
        request.setSessionKey(sessionKey);

        // -1 is returned when both checks pass but the body is empty, so that case differs from a
        // count of zero sent as "0".
        int result = -1;

        UserCouponCountGetResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71094);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71095);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                // Parse failures here are wrapped as AndRunException KEY_71096, not
                // AndJsonException as in the list methods.
                result = Integer.parseInt(res.getBody());
            }
        } catch (Exception e) {
            throw AndRunException.newInstance(ErrorInfo.KEY_71096, e);
        }
        return result;
    }
    
    /**
     * 获取用户优惠券列表
     */
    public static final CouponList getUserCouponsList(String sessionKey, Long userId, int pageNow, int pageSize) throws BaseException {
    	UserCouponListGetRequest request = new UserCouponListGetRequest();
        request.setUserId(userId);
        request.setSessionKey(sessionKey);
        // pageNow and pageSize are primitive ints here, so unlike the Integer-taking list methods
        // they cannot be null.
        request.setPageNow(pageNow);
        request.setPageSize(pageSize);

        ArrayList<Coupon> list;

        UserCouponListGetResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71097);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71098);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
                list = JsonHelper.jsonToList(res.getBody(), ArrayList.class, Coupon.class);
            } else {
            	list = new ArrayList<Coupon>();
            }
            // CouponList is filled through setters rather than a constructor. An empty body still
            // sets an empty list, not null.
            CouponList result =  new CouponList();
            result.setTotalCount(res.getTotalCount());
            result.setUserCouponList(list);
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71099, e);
        }
    }
    
    /**
     * 获取用户邀请记录
     */
    public static final InviteRecordList getUserInviteRecordList(String sessionKey, Long userId, int pageNow, int pageSize) throws BaseException {
    	UserInviteListGetRequest request = new UserInviteListGetRequest();
        request.setSessionKey(sessionKey);
        request.setUserId(userId);
        request.setPageNow(pageNow);
        request.setPageSize(pageSize);

        UserInviteListResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71100);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71101);
            }
        }

        try{
        	// Both totals are set before the body is checked, so they are present even when there
        	// are no records. With an empty body, the record list is left as InviteRecordList's
        	// constructor made it.
        	InviteRecordList result =  new InviteRecordList();
        	result.setTotalCount(res.getTotalCount());
        	result.setTotalAmount(res.getTotalAmount());
            if (res.getBody() != null && !res.getBody().isEmpty()) {
            	ArrayList<InviteRecord> list = JsonHelper.jsonToList(res.getBody(), ArrayList.class, InviteRecord.class);
            	result.setInviteRecordList(list);
            } 
            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71102, e);
        }
    }
    
    /**
     * 获取邀请好友分享信息
     */
    public static final InviteShare getInviteShareInfo(String sessionKey, Long userId) throws BaseException {
    	UserCouponHtmlRequest request = new UserCouponHtmlRequest();
    	request.setSessionKey(sessionKey);
    	request.setUserId(userId);
    	// The type field is fixed by this method, so callers cannot request any other type value
    	// through it.
    	request.setType("toUpdateApp");

        InviteShare result = null;

        UserCouponsHtmlResponse res = doExecute(request);
        printLog(request, res);

        if (!res.isSuccess()) {
            throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71103);
        } else {
            if (!res.getSuccess()) {
                throw AndApiException.newInstance(res.getErrorCode(), new Exception(), ErrorInfo.KEY_71104);
            }
        }

        try{
            if (res.getBody() != null && !res.getBody().isEmpty()) {
            	// A null InviteShare is returned when the body is empty. Malformed JSON throws
            	// KEY_71105.
            	result = JsonHelper.jsonToObject(res.getBody(), InviteShare.class);
            }

            return result;
        } catch (Exception e) {
            throw AndJsonException.newInstance(ErrorInfo.KEY_71105, e);
        }

    }

}
