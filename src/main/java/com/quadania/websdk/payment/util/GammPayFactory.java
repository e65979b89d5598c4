/*
 * Holds the state of the current payment as one process-wide instance. GiantSDK.pay fills the
 * order map, orientation flag and type. SDKLibPlatform.callback clears the send flag. It also
 * keeps activities registered through addActivity so exit can finish them together.
 */
package com.quadania.websdk.payment.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GammPayFactory {
	private static final GammPayFactory instance = new GammPayFactory();
	/**
	 * Iteration follows insertion order, so keys come back in the order the caller put them.
	 */
	private final Map<String, String> map = new LinkedHashMap<>();
	private final List<Activity> activities = new ArrayList<>();
	private boolean mIsHorizontalScreen;
	private int type;
	private boolean sendmessge;
	private String appid;

	public static GammPayFactory getInstance() {
		return instance;
	}

	public String get(String key) {
		return map.get(key);
	}

	/**
	 * Returns the live map, so changes through it alter the shared order.
	 */
	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * Only the order map is emptied; orientation, type, send flag and app id keep their values.
	 */
	public void clear() {
		map.clear();
	}

	public boolean getmIsHorizontalScreen() {
		return mIsHorizontalScreen;
	}

	public void setmIsHorizontalScreen(boolean isHorizontalScreen) {
		mIsHorizontalScreen = isHorizontalScreen;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSendmessge() {
		return sendmessge;
	}

	public void setSendmessge(boolean sendmessge) {
		this.sendmessge = sendmessge;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		// addActivity does not check for duplicates, so an activity added twice is finished twice.
		for (Activity activity : activities) {
			activity.finish();
		}
		// Emptying the list stops a later exit from finishing these activities again.
		activities.clear();
	}
}
