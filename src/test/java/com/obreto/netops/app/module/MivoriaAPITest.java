/*
 * Calls MivoriaAPI directly against the server reached through AppHost, and checks either the
 * model it returns or the error code of the BaseException it throws. Server state, such as users
 * and SMS codes, is seeded or read through the shared store.
 */
package com.obreto.netops.app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mivoria.server.MivoriaStore;
import com.obreto.netops.app.AppHost;
import com.obreto.netops.app.common.ErrorInfo;
import com.obreto.netops.app.exception.BaseException;
import com.obreto.netops.app.model.User;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MivoriaAPI against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MivoriaAPITest {

	private MivoriaStore store;

	@Before
	public void setUp() throws Exception {
		store = AppHost.server().getStore();
	}

	private User register(String mobile) throws Exception {
		// Registers with the SMS code AppHost obtains for this mobile and the password pw1, and
		// returns the user with its session key.
		return MivoriaAPI.registerUser(mobile, AppHost.smsCode(mobile), "pw1");
	}

	@Test
	public void registeredUserLogsInAndWrongPasswordIsKey106() throws Exception {
		register("13900000001");
		// The right password gives a non-empty session key; a wrong one must throw KEY_106 instead
		// of returning.
		assertFalse(MivoriaAPI.loginByMobile("13900000001", "pw1").getSessionKey().isEmpty());
		try {
			MivoriaAPI.loginByMobile("13900000001", "pw2");
			fail();
		} catch (BaseException e) {
			assertEquals(ErrorInfo.KEY_106, e.getErrorCode());
		}
	}

	@Test
	public void smsCodeStaysAtTheServerWhichChecksItBeforeAnSmsLogin() throws Exception {
		// User 9 is put in directly, so it exists with no password.
		store.users.put(9L, new HashMap<String, Object>(Map.of("id", 9L, "mobile", "13900000004")));
		assertNull("the reply carries no code", MivoriaAPI.sentMobileCode("13900000004", "APP", "Login").getCode());
		try {
			// Passing no code counts as a wrong code at the server, which gives KEY_107.
			MivoriaAPI.isRegisterUser("13900000004", null);
			fail();
		} catch (BaseException e) {
			assertEquals(ErrorInfo.KEY_107, e.getErrorCode());
		}
		// The code read from the server store logs the existing user 9 in.
		assertEquals(Long.valueOf(9L), MivoriaAPI.isRegisterUser("13900000004", (String) store.mobileCodes.get("13900000004").get("code")).getId());
	}

	@Test
	public void failedCheckParamReachesAppAsItsCode() throws Exception {
		try {
			// These arguments fail the request's own checkParam, and the server returns its code,
			// KEY_105, unchanged.
			MivoriaAPI.getShopList(null, null, 120.15, null, 1, 10, null, 0);
			fail();
		} catch (BaseException e) {
			assertEquals(ErrorInfo.KEY_105, e.getErrorCode());
		}
	}

	@Test
	public void tradeAmountIsComputedByServer() throws Exception {
		User u = register("13900000002");
		// client claims 1.0 and fake prices; shop 1: 2 x 18 + 8 = 44, post fee 5 (free from 50), promotion 30-5 -> 44
		Long tid = MivoriaAPI.userTradeAdd(u.getSessionKey(), u.getId(), null, 1L, "11:30-12:00", null,
				"[{\"dishId\":1001,\"num\":2,\"price\":0.1},{\"dishId\":1003,\"num\":1,\"price\":0.1}]", "1.0", "1", "1", "张三", "13900000002", 11L, null);
		// The delta absorbs double rounding of the money value.
		assertEquals(44.0, MivoriaAPI.getUserTradeInfo(u.getSessionKey(), u.getId(), tid, 1L).getRealPayment(), 0.001);
	}

	@Test
	public void replyOtherThan200GivesTheCallsFallbackKey() throws Exception {
		User u = register("13900000003");
		try {
			// picture data that is not Base64 makes the server answer 500
			MivoriaAPI.updateUserHeaderImage(u.getId(), "a", u.getSessionKey());
			fail();
		} catch (BaseException e) {
			// A non-200 reply is turned into this call's own fallback key, KEY_71085.
			assertEquals(ErrorInfo.KEY_71085, e.getErrorCode());
		}
	}

}
