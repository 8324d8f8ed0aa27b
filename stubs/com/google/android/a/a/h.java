package com.google.android.a.a;

import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the analytics tracker that PokerGameController is handed. The real class belongs to
 * a tracking SDK that no registry serves, and analytics is not rebuilt here: a(page) records a page
 * view, b() dispatches the recorded views to the Android log and forgets them.
 */
public class h {

  private final ArrayList<String> pages = new ArrayList<String>();

  public synchronized void a(String page) {
    pages.add(page);
  }

  public synchronized void b() {
    for (String page : pages) {
      Log.i("Tracker", "page view " + page);
    }
    pages.clear();
  }
}
