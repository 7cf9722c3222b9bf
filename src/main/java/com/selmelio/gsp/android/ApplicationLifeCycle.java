/*
 * Relays activity lifecycle callbacks and memory-trim signals to registered listeners, and turns
 * them into app-level background and resume events. Building the object registers it on the
 * Application, so callbacks start at once. onTrimMemory sets isBackground at certain trim levels
 * and notifies app listeners. The next activity resume clears the flag and sends onResume. So each
 * background event is followed by at most one resume event. Listeners sit in concurrent queues, so
 * adding one while an event is being delivered does not throw.
 */
package com.selmelio.gsp.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ApplicationLifeCycle implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

	private static final String TAG = "ApplicationLifeCycle";

	private static final long DC_TIMER_PERIOD = 300000;

	/**
	 * Set only by onTrimMemory and cleared only by onActivityResumed, this flag pairs each
	 * onBackground with a single onResume.
	 */
	private boolean isBackground = false;

	/**
	 * Throws before BasicEnvironment.create has run. Below Ice Cream Sandwich it returns null,
	 * because the environment never builds this object there.
	 */
	public static ApplicationLifeCycle getInstance() {
		return BasicEnvironment.getInstance().getApplicationLifeCycle();
	}

	/**
	 * Listeners are never removed, so each add keeps its listener for the life of the process.
	 */
	private Queue<ApplicationEventListener> appEventListeners = new ConcurrentLinkedQueue<ApplicationEventListener>();
	private Queue<ActivityEventListener> activityEventListeners = new ConcurrentLinkedQueue<ActivityEventListener>();

	public ApplicationLifeCycle(BasicEnvironment environment) {
		Application app = environment.getApplication();
		app.registerActivityLifecycleCallbacks(this);
		app.registerComponentCallbacks(this);
	}
	
	public void addApplicationEventListener(ApplicationEventListener listener) {
		this.appEventListeners.add(listener);
	}
	
	public void addActivityEventListener(ActivityEventListener listener) {
		this.activityEventListeners.add(listener);
	}

	/**
	 * True when the activity was started with the MAIN action, as a launcher start is; the action
	 * is logged first.
	 */
	public static boolean isLaunchActivity(Activity activity)
	{
		Intent intent = activity.getIntent();
		String action = intent.getAction();
		Log.i(TAG, "getIntent:" + action);
		return Intent.ACTION_MAIN.equals(action);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		for (ActivityEventListener listener : this.activityEventListeners)
		{
			listener.onStateChanged(activity, ActivityState.Create, savedInstanceState);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		for (ActivityEventListener listener : this.activityEventListeners)
		{
			listener.onStateChanged(activity, ActivityState.Start, null);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// On the first resume after a background event, app listeners get onResume before any
		// activity listener sees the Resume state.
		if (this.isBackground)
		{
			Log.d(TAG, "resumed from background");
			this.isBackground = false;
			for (ApplicationEventListener listener : this.appEventListeners)
			{
				listener.onResume();
			}
		}
		for (ActivityEventListener listener : this.activityEventListeners)
		{
			listener.onStateChanged(activity, ActivityState.Resume, null);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		for (ActivityEventListener listener : this.activityEventListeners)
		{
			listener.onStateChanged(activity, ActivityState.Pause, null);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		for (ActivityEventListener listener : this.activityEventListeners)
		{
			listener.onStateChanged(activity, ActivityState.Stop, null);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		// Do nothing
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		for (ActivityEventListener listener : this.activityEventListeners)
		{
			listener.onStateChanged(activity, ActivityState.Destory, null);
		}
	}

	@Override
	public void onTrimMemory(int level)
	{
		Log.d(TAG, String.format("%s%d", "onTrimMemory,level:", level));
		// Only these four levels count as going to the background; other levels are ignored. The
		// flag check stops later trims from repeating onBackground. For example, UI_HIDDEN
		// followed by BACKGROUND gives one notification.
		if ((level == TRIM_MEMORY_BACKGROUND || level == TRIM_MEMORY_COMPLETE || level == TRIM_MEMORY_UI_HIDDEN || level == TRIM_MEMORY_MODERATE) && !isBackground) {
			this.isBackground = true;
			for(ApplicationEventListener listener : this.appEventListeners) {
				listener.onBackground();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {

	}

	@Override
	public void onLowMemory() {
		// placeHolder
	}
	
	public interface ApplicationEventListener {
		void onBackground();
		void onResume();
	}

	public interface ActivityEventListener {
		void onStateChanged(Activity activity, ActivityState state, Bundle bundle);
	}

	public enum ActivityState {
		Create, Resume, Pause, Destory, Start, Stop
	}
}
