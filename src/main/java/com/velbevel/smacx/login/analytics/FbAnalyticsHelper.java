/*
 * Wraps an AppEventsLogger created for the given context. sendEventFB logs a named event, with or
 * without Bundle parameters. activateApp and deactivateApp call AppEventsLogger's static methods
 * with the same stored context.
 */
package com.velbevel.smacx.login.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FbAnalyticsHelper
{

	private AppEventsLogger logger;
	private Context mContext;


	public FbAnalyticsHelper(Context context)
	{
		this.mContext = context;
		logger = AppEventsLogger.newLogger(mContext);
	}


	public void sendEventFB(String event)
	{

		logger.logEvent(event);
	}
	public void sendEventFB(String event, Bundle params)
	{
		logger.logEvent(event, params);
	}

	public void activateApp()
	{
		AppEventsLogger.activateApp(mContext);
	}

	public void deactivateApp()
	{
		AppEventsLogger.deactivateApp(mContext);
	}

}
