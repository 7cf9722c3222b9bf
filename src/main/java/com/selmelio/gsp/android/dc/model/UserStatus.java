/*
 * Carries a player's status values read from JSON. Each int field has a getter, a setter and an _S
 * getter that gives its decimal text, so vip_level 5 gives "5"; isNew_S gives "true" or "false".
 * objectFromJson is the only parser: it requires all fourteen keys listed in the comment below and
 * fills a fresh object through the setters.
 */
package com.selmelio.gsp.android.dc.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new instance reports is_new as false and every counter as 0 until it is set or parsed.
 */
public class UserStatus {
	/*
	 * Key array 注释 成功 数值 { "current_stage":0, "energy":10, "exp":3,
	 * "friend_active_num":4, "friend_num":4, "friendship":0, "game_coin":5,
	 * "happy_coin":20, "high_stage":0, "is_new":true, "level":4, "login_num":7,
	 * "total_num":100 "vip_level":5, }
	 */

	private boolean is_new = false;
	/**
	 * Field names match the JSON keys read in objectFromJson, but those keys are literals there,
	 * so renaming a field does not change the key.
	 */
	private int vip_level = 0;// VIP等级
	private int game_coin = 0;// 金币数
	private int happy_coin = 0;// 充值币
	private int level = 0;// 等级
	private int friendship = 0;// 友情値
	private int energy = 0;// 体力
	private int exp = 0;// 经验数
	private int friend_num = 0;// 好友数
	private int friend_active_num = 0;// 活跃好友数
	private int login_num = 0; // 登录次数
	private int total_num = 0;// 累计登录成功
	private int current_stage = 0; // 当前关卡
	private int high_stage = 0; // 最高关卡

	public boolean isNew() {
		return is_new;
	}

	/**
	 * Returns the same text that String.valueOf(boolean) would give.
	 */
	public String isNew_S() {
		return is_new ? "true" : "false";
	}

	public void setIsNew(boolean is_new) {
		this.is_new = is_new;
	}

	public int getVipLevel() {
		return this.vip_level;
	}

	public String getVipLevel_S() {
		return String.valueOf(vip_level);
	}

	/**
	 * Setters store values without range checks, so negative counts are kept as given.
	 */
	public void setVipLevel(int vip_level) {
		this.vip_level = vip_level;
	}

	public int getGameCoin() {
		return this.game_coin;
	}

	public String getGameCoin_S() {
		return String.valueOf(game_coin);
	}

	public void setGameCoin(int game_coin) {
		this.game_coin = game_coin;
	}

	public int getHappyCoin() {
		return this.happy_coin;
	}

	public String getHappyCoin_S() {
		return String.valueOf(happy_coin);
	}

	public void setHappyCoin(int happy_coin) {
		this.happy_coin = happy_coin;
	}

	public int getLevel() {
		return this.level;
	}

	public String getLevel_S() {
		return String.valueOf(level);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFriendship() {
		return this.friendship;
	}

	public String getFriendship_S() {
		return String.valueOf(friendship);
	}

	public void setFriendship(int friendship) {
		this.friendship = friendship;
	}

	public int getEnergy() {
		return this.energy;
	}

	public String getEnergy_S() {
		return String.valueOf(energy);
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	public int getExp() {
		return this.exp;
	}

	public String getExp_S() {
		return String.valueOf(exp);
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getFriendNum() {
		return this.friend_num;
	}

	public String getFriendNum_S() {
		return String.valueOf(friend_num);
	}

	public void setFriendNum(int friend_num) {
		this.friend_num = friend_num;
	}

	public int getFriendActiveNum() {
		return this.friend_active_num;
	}

	public String getFriendActiveNum_S() {
		return String.valueOf(friend_active_num);
	}

	public void setFriendActiveNum(int friend_active_num) {
		this.friend_active_num = friend_active_num;
	}

	public int getLoginNum() {
		return this.login_num;
	}

	public String getLoginNum_S() {
		return String.valueOf(login_num);
	}

	public void setLoginNum(int login_num) {
		this.login_num = login_num;
	}

	public int getTotalNum() {
		return this.total_num;
	}

	public String getTotalNum_S() {
		return String.valueOf(total_num);
	}

	public void setTotalNum(int total_num) {
		this.total_num = total_num;
	}

	public int getCurrentStage() {
		return this.current_stage;
	}

	public String getCurrentStage_S() {
		return String.valueOf(current_stage);
	}

	public void setCurrentStage(int current_stage) {
		this.current_stage = current_stage;
	}

	public int getHighStage() {
		return this.high_stage;
	}

	public String getHighStage_S() {
		return String.valueOf(high_stage);
	}

	public void setHighStage(int high_stage) {
		this.high_stage = high_stage;
	}

	/**
	 * Returns null for null or empty text instead of throwing.
	 */
	public static UserStatus objectFromJson(String jsonString)
			throws JSONException {

		if (jsonString == null || jsonString.equals("")) {
			return null;

		} else {
			// Text that is not a JSON object throws JSONException here.
			JSONObject jsonObject = new JSONObject(jsonString);

			// Every key is required: getBoolean and getInt throw JSONException when a key is
			// missing or its value can't be read as that type. AttachParameter, by contrast, skips
			// absent keys.
			boolean is_new_S = jsonObject.getBoolean("is_new");
			int vip_level_S = jsonObject.getInt("vip_level");
			int game_coin_S = jsonObject.getInt("game_coin");
			int happy_coin_S = jsonObject.getInt("happy_coin");
			int level_S = jsonObject.getInt("level");
			int friendship_S = jsonObject.getInt("friendship");
			int energy_S = jsonObject.getInt("energy");
			int exp_S = jsonObject.getInt("exp");
			int friend_num_S = jsonObject.getInt("friend_num");
			int friend_active_num_S = jsonObject.getInt("friend_active_num");
			int login_num_S = jsonObject.getInt("login_num");
			int total_num_S = jsonObject.getInt("total_num");
			int current_stage_S = jsonObject.getInt("current_stage");
			int high_stage_S = jsonObject.getInt("high_stage");

			// The object is built only after all fourteen reads succeed, so a failed read throws
			// before any UserStatus exists.
			UserStatus userObject = new UserStatus();
			userObject.setIsNew(is_new_S);
			userObject.setVipLevel(vip_level_S);
			userObject.setGameCoin(game_coin_S);
			userObject.setHappyCoin(happy_coin_S);
			userObject.setLevel(level_S);
			userObject.setFriendship(friendship_S);
			userObject.setEnergy(energy_S);
			userObject.setExp(exp_S);
			userObject.setFriendNum(friend_num_S);
			userObject.setFriendActiveNum(friend_active_num_S);
			userObject.setLoginNum(login_num_S);
			userObject.setTotalNum(total_num_S);
			userObject.setCurrentStage(current_stage_S);
			userObject.setHighStage(high_stage_S);

			// Each call returns a new instance; nothing is cached.
			return userObject;
		}

	}

}
