/*
 * Keeps one shared registry of open activities so they can all be finished together, plus a main
 * activity held in its own field that the bulk finish does not touch unless it was also
 * registered.
 */
package apps.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppsActivityManager {
	private static AppsActivityManager instance = null;

	private Activity mainActivity;
	/**
	 * Each activity maps to itself, so the map works as an identity set: putting the same activity
	 * twice keeps a single entry.
	 */
	private Map<Activity, Activity> activityMap = new HashMap<Activity, Activity>();

	private AppsActivityManager() {
	}

	public static AppsActivityManager getInstance() {
		if (instance == null) {
			instance = new AppsActivityManager();
		}

		return instance;
	}

	public void setManActivity(Activity activity) {
		mainActivity = activity;
	}

	public Activity getMainActivtiy() {
		return mainActivity;
	}

	public void putActivity(Activity activity) {
		activityMap.put(activity, activity);
	}

	public void removeActivity(Activity activity) {
		if (activityMap.containsKey(activity)) {
			Activity existingActivity = activityMap.get(activity);

			activityMap.remove(existingActivity);
		}
	}

	/**
	 * Finishes every registered activity and then empties the map in one step after the loop,
	 * rather than removing entries while the key set is being iterated.
	 */
	public void finishAllButHome() {
		Set<Activity> mapKeySet = activityMap.keySet();
		for (Iterator<Activity> iterator = mapKeySet.iterator(); iterator.hasNext();) {
			Activity activity = iterator.next();

			Activity thisActivity = activityMap.get(activity);
			thisActivity.finish();
		}

		activityMap.clear();

	}
}
