/*
 * Replacement for the app's backend server: its in-memory store.
 */
package com.mivoria.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mivoria backend's database: an in-memory store of rows (property name -> value,
 * dates as epoch milliseconds), seeded from mivoria-seed.json on the class path. "${base}" in the
 * seed is replaced by the server's own base URL, so image and page links follow its port.
 */
public class MivoriaStore {

	public final Map<Long, Map<String, Object>> users = new LinkedHashMap<Long, Map<String, Object>>();
	/** 店铺（每行带 promotions、categories、dishes、repastTypes） */
	public final Map<Long, Map<String, Object>> shops = new LinkedHashMap<Long, Map<String, Object>>();
	public final Map<Long, Map<String, Object>> addresses = new LinkedHashMap<Long, Map<String, Object>>();
	public final Map<Long, Map<String, Object>> trades = new LinkedHashMap<Long, Map<String, Object>>();
	public final Map<Long, Map<String, Object>> coupons = new LinkedHashMap<Long, Map<String, Object>>();
	public final List<Map<String, Object>> carousel = new ArrayList<Map<String, Object>>();
	/** 邀请记录：inviterId, inviteeId, inviteeName, amount, confirmDate */
	public final List<Map<String, Object>> invites = new ArrayList<Map<String, Object>>();
	/** 兑换码（大写） -> code, validUntil, coupons, usedBy */
	public final Map<String, Map<String, Object>> exchangeCodes = new LinkedHashMap<String, Map<String, Object>>();
	/** 手机号 -> 最近一次验证码 */
	public final Map<String, Map<String, Object>> mobileCodes = new HashMap<String, Map<String, Object>>();
	/** sessionKey -> userId */
	public final Map<String, Long> sessions = new HashMap<String, Long>();
	/** 上传的文件（头像） */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** 种子数据原文：settings、platform、inviteCoupons、inviteReward、inviteShare */
	public Map<String, Object> seed;

	private final String base;
	private long lastId;

	MivoriaStore(String base) {
		this.base = base;
		reset();
	}

	/**
	 * Empties the store and loads the seed again.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void reset() {
		users.clear(); shops.clear(); addresses.clear(); trades.clear(); coupons.clear(); carousel.clear();
		invites.clear(); exchangeCodes.clear(); mobileCodes.clear(); sessions.clear(); files.clear();
		try (InputStream in = MivoriaStore.class.getClassLoader().getResourceAsStream("mivoria-seed.json")) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", base);
			seed = new ObjectMapper().readValue(text, Map.class);
		} catch (Exception e) {
			throw new IllegalStateException("mivoria-seed.json not readable", e);
		}
		for (Map<String, Object> shop : (List<Map<String, Object>>) seed.get("shops")) {
			shops.put(((Number) shop.get("id")).longValue(), shop);
		}
		carousel.addAll((List<Map<String, Object>>) seed.get("carousel"));
		for (Map<String, Object> code : (List<Map<String, Object>>) seed.get("exchangeCodes")) {
			code.put("usedBy", new ArrayList<Long>());
			exchangeCodes.put(((String) code.get("code")).toUpperCase(), code);
		}
		lastId = 10000;
	}

	public synchronized long nextId() {
		return ++lastId;
	}

	public int setting(String name) {
		return ((Number) ((Map<?, ?>) seed.get("settings")).get(name)).intValue();
	}

}
