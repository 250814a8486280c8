package com.veltanix.smarthome.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.smarthome.ics1000.models.Home;

import java.util.ArrayList;

/**
 * The Class Toasts.
 */
@Deprecated
public final class Toasts {
	/** The toast currently shown. */
	private static Toast myToast;

	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so that thread must
	 * have one.
	 */
	private static Handler toastHandler = new Handler();

	private static ToastScheduler showNextToastRunnable;

	private static final class ToastScheduler implements Runnable {
		/** The context. */
		private Context context;

		/**
		 * Instantiates a new toast scheduler.
		 * 
		 * @param context the context
		 */
		private ToastScheduler(Context context) {
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			// Runs every 3 s and shows the toast again each time until the count reaches zero.
			// After that, the oldest queued message is shown.
			numberOfIntervalsToShow--;
			if (numberOfIntervalsToShow == 0) {
				// if there are toasts in the queue then show the next one.
				if (toastQueue.size() != 0) {
					userMessage(context, toastQueue.get(0));
					toastQueue.remove(0);
				}
			} else {
				myToast.show();
				toastHandler.postDelayed(showNextToastRunnable, 3 * 1000);
			}
		}
	}

	/** The toast queue. */
	private static ArrayList<String> toastQueue = new ArrayList<String>();

	/** The intervals to show toast. */
	private static int numberOfIntervalsToShow;

	/**
	 * User message.
	 * 
	 * @param context The context.
	 * @param resId The RES id.
	 */
	public static void userMessage(Context context, int resId) {
		if (context != null) {
			SharedPreferences prefs = Home.getSharedPreferences();

			if (prefs == null) {
				return;
			}

			SharedPreferences.Editor editor = prefs.edit();
			// The flag is stored before the tips check in the String overload, so it is written
			// even when nothing is displayed.
			editor.putBoolean("message:" + resId, true);
			editor.commit();

			userMessage(context, Home.getString(resId));
		} else {
			Log.e("Unable to display toast; context is null");
		}
	}

	/**
	 * User message.
	 * 
	 * @param context The context.
	 * @param message The message.
	 */
	public static void userMessage(Context context, final String message) {
		if (!(new SharedData(context)).isDisplayingTips()) {
			return;
		}
		if (showNextToastRunnable == null) {
			// Created once with the first context, which is then kept for every later queued
			// message.
			showNextToastRunnable = new ToastScheduler(context);
		}
		try {
			// A count of zero means no toast is active; otherwise the message goes to the queue.
			if (numberOfIntervalsToShow == 0) {
				myToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				View v = myToast.getView();
				TextView tv = (TextView) v.findViewById(android.R.id.message);
				if (tv != null) {
					tv.setGravity(Gravity.CENTER);
				}
				toastHandler.removeCallbacks(showNextToastRunnable);
				myToast.show();

				String[] wordsInToastMessage = message.split(" ");
				// Display time follows word count: up to 4 words gives 1 interval, 5 to 7 words
				// give 2, and 8 or more give 3, each lasting 3 s.
				numberOfIntervalsToShow = 1;
				if (wordsInToastMessage.length > 4) {
					if (wordsInToastMessage.length < 8) {
						numberOfIntervalsToShow = 2;
					} else {
						numberOfIntervalsToShow = 3;
					}
				}
				toastHandler.postDelayed(showNextToastRunnable, 3 * 1000);
			}
			// if a toast is already being displayed add it to the toast queue.
			else {
				// A message already waiting in the queue is not added again.
				if (toastQueue.indexOf(message) == -1) {
					toastQueue.add(message);
				}
				return;
			}
		} catch (RuntimeException e) {
			// the toast could not be shown; ignore
		}
	}

	/**
	 * Wrapper for userMessage(), but only displays it once.
	 * 
	 * @param context The context.
	 * @param resId The RES id.
	 */
	public static void displayHelpMessage(Context context, int resId) {
		if (!(new SharedData(context)).isDisplayingTips()) {
			return;
		}

		SharedPreferences settings = context.getSharedPreferences(Home.getPreferencesFileName(), Context.MODE_PRIVATE);
		// Each help id is shown at most once. The "help"+resId flag is written after the call,
		// whether or not the toast appeared.
		if (!settings.getBoolean("help" + resId, false)) {
			userMessage(Home.context, resId);

			SharedPreferences.Editor editor = context.getSharedPreferences(Home.getPreferencesFileName(), Context.MODE_PRIVATE).edit();
			editor.putBoolean("help" + resId, true);
			editor.commit();
		}
	}
}
