/*
 * Offers a static screen-tracking hook whose body only casts the activity's application to
 * AppController.
 */
package com.dd.catablackcar.helpers;

import android.app.Activity;

import com.dd.catablackcar.essentials.AppController;

public class GoogleAnalyticsManager
{
    public static void trackScreenThroughGoogleAnalytics(Activity activity,String screenName)
    {
        AppController application = (AppController) activity.getApplication();
    }
}
