/*
 * Static helpers that map a file extension or category text to a drawable icon, format byte counts
 * and millisecond timestamps as text, check connectivity, and log screen-view events to Firebase
 * Analytics. The methods don't call each other, and the only state they share is the analytics
 * instance, which each logging call reassigns.
 */
package com.velsatec.wac.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.velsatec.wac.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Helper
{
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static int addCounter=0;

    /**
     * Tests run top to bottom and the first match wins, ignoring case; the contains checks let
     * category words like "video" or "wallpaper" pick an icon too. Anything unmatched gets the
     * generic file icon, and ext must be non-null.
     */
    public static int getImage(String ext)
    {
        MyLog.v("Helper","Alex icon for loc["+ext+"]");
        if (ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".3gp") || ext.toLowerCase().contains("video"))
            return R.drawable.video;

        else if (ext.equalsIgnoreCase(".pdf"))
            return R.drawable.pdf;

        else if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".docx") || ext.toLowerCase().contains("document"))
            return R.drawable.word;

        else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx"))
            return R.drawable.excel;

        else if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".png") || ext.toLowerCase().contains("images"))
            return R.drawable.image;

        else if (ext.toLowerCase().contains("wallpaper"))
            return R.drawable.wallpaper;

        else if (ext.toLowerCase().contains("audio"))
            return R.drawable.audio;

        else if (ext.toLowerCase().contains("voice"))
            return R.drawable.voice;

        else if (ext.toLowerCase().contains("gifs") || ext.toLowerCase().contains("animated"))
            return R.drawable.gif;

        else
            return R.drawable.file;
    }

    public static boolean isNetworkAvailable(Context mContext)
    {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network yields null, which is reported as unavailable.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static String convertSize(long size)
    {
        String[] sizeIn = {"KB","MB","GB","TB"};
        String ret="";

        if (size >= 1024)
        {
            int divider=1024;
            int counter=0;
            // The loop keeps scaling the divider while the quotient exceeds 1024. For 1536 the
            // quotient is 1, so the result is "1.50 KB". Because the test is strict, exactly
            // 1048576 gives "1024.00 KB".
            while ((size/divider) > 1024)
            {
                counter++;
                divider *= 1024;
            }
            // Uses the default locale, so the decimal separator may be a comma.
            ret = String.format("%.2f",(((double)size) / divider)) +" "+ sizeIn[counter];
        }
        else
            ret = size +" bytes";

        return ret;
    }

    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        // The calendar uses the device's default time zone.
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static void recordAnalytics(Context mContext,String name)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle bundle = new Bundle();
        bundle.putString("NAME",name);
        // Each event carries the given name under the NAME key.
        mFirebaseAnalytics.logEvent("SCREEN_VIEWED", bundle);
    }
}
