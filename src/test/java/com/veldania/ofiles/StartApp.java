package com.veldania.ofiles;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches MainActivity as the launcher would and prints what it loaded. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println("MainActivity started: " + activity.getTitle());
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Error view visible: " + (activity.errorLayout.getVisibility() == View.VISIBLE));
    }
}
