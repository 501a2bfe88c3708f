package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * Stand-in for the Qt host's activity (not the real Qt class): a plain Activity, so that
 * BririzaActivity runs without the Qt runtime.
 */
public class QtActivity extends Activity {
}
