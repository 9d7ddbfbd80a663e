package com.norlelio.jennyfarm;

import android.app.Activity;

/** The main screen that Intro hands over to; the manifest's theme opens it full screen. */
public class FullscreenActivity extends Activity {
}
