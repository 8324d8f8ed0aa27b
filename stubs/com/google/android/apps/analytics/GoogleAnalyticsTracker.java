package com.google.android.apps.analytics;

import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the analytics tracker that PokerGameController is handed. The real class belongs to
 * a tracking SDK that no registry serves, and analytics is not rebuilt here: trackPageView records
 * a page view, dispatch() writes the recorded views to the Android log and forgets them.
 */
public class GoogleAnalyticsTracker {

  private static GoogleAnalyticsTracker instance;

  private final ArrayList<String> pages = new ArrayList<String>();

  public static synchronized GoogleAnalyticsTracker getInstance() {
    if (instance == null) instance = new GoogleAnalyticsTracker();
    return instance;
  }

  public synchronized void trackPageView(String page) {
    pages.add(page);
  }

  /**
   * Only logs and clears the recorded pages, whereas the library's dispatch sends queued hits to
   * Google Analytics.
   */
  public synchronized void dispatch() {
    for (String page : pages) {
      Log.i("Tracker", "page view " + page);
    }
    pages.clear();
  }
}
