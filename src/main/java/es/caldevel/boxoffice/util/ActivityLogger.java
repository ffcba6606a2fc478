package es.caldevel.boxoffice.util;

import com.google.gson.Gson;

import es.caldevel.datos.PosActivity;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Logs the boxoffice (POS) activity.
 */
public class ActivityLogger {

	/**
	 * Created lazily with no locking.
	 */
	private static ActivityLogger instance = null;

	private static final int LOG_WINDOW_MINUTES = 10;

	private PosActivity currentActivity = null;

	/**
	 * Static list shared by all callers. getPendingActivity drains it.
	 */
	private static final List<PosActivity> pendingActivityLog = new ArrayList<PosActivity>();

	private ActivityLogger() {

	}

	public static ActivityLogger getInstance() {

		if (instance == null) {
			instance = new ActivityLogger();
		}

		return instance;
	}

	/**
	 * Creates a new activity or returns current one
	 * 
	 * @param userId
	 *            could be null
	 * @return a new activity or returns current one if no request happened for the
	 *         same user in the LOG_WINDOW_MINUTES with respect current moment
	 */
	public PosActivity getPosActivity(Integer userId) {

		boolean sameUser = false;
		if (currentActivity != null) {
			sameUser = (userId == null && currentActivity.getUserId() == null)
					|| (userId != null && userId.equals(currentActivity.getUserId()));
			// The current activity is reused only for the same user (null matches null) and before
			// its ending time. Otherwise it is queued and a new one is made.
			if (currentActivity.getEndingDate() > System.currentTimeMillis() && sameUser) {
				// Same user and inside the log_window. No need for new activity
				return currentActivity;
			}
			if (!sameUser) {
				// Changed user. Closing current activity.
				currentActivity.setEndingDate(System.currentTimeMillis());
			}
			pendingActivityLog.add(currentActivity);
		}
		// En caso de que sea false buscaremos nueva actividad.
		currentActivity = new PosActivity();
		currentActivity.setUserId(userId);

		DateTime ending = DateTime.now();
		// Ending is the next 10-minute boundary. At 14:37:25 the minutes become 30, seconds are
		// floored to 14:30:00, and adding 10 gives 14:40:00.
		ending = ending.withMinuteOfHour((ending.getMinuteOfHour() / LOG_WINDOW_MINUTES) * LOG_WINDOW_MINUTES);
		ending = ending.minuteOfDay().roundFloorCopy().plusMinutes(LOG_WINDOW_MINUTES);
		DateTime beginning;
		// For the same user, the new activity begins at the start of the current window (14:30 in
		// the example). For a new user it begins now.
		if (sameUser) {
			// Resetting the beginning of current activity
			beginning = ending.minusMinutes(LOG_WINDOW_MINUTES);
		} else {
			// New user. Re-starting the counting
			beginning = DateTime.now();
		}
		currentActivity.setBeginningDate(beginning.getMillis());
		currentActivity.setEndingDate(ending.getMillis());
		return currentActivity;
	}

	public static PosActivity[] getPendingActivity() {
		// Items are copied before clearing, so each queued activity is returned only once.
		PosActivity[] totalActivity = new PosActivity[pendingActivityLog.size()];
		if (pendingActivityLog != null) {
			totalActivity = pendingActivityLog.toArray(totalActivity);
		}
		clearPendingActivity();
		return totalActivity;
	}

	public static String getPendingActivityJson() {
		PosActivity[] pendingActivity = getPendingActivity();
		return new Gson().toJson(pendingActivity);
	}

	public static boolean clearPendingActivity() {
		pendingActivityLog.clear();
		if (pendingActivityLog.isEmpty()) {
			return true;
		}
		return false;
	}

	public PosActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Closes the current activity at now and queues it. The next getPosActivity call then sees no
	 * current activity and starts counting from now.
	 */
	public void updateLastActivityLog() {
		if (currentActivity != null) {
			currentActivity.setEndingDate(System.currentTimeMillis());
			pendingActivityLog.add(currentActivity);
			currentActivity = null;
		}
	}
}
