package com.baidu.gamesdk;

import android.app.Application;

/**
 * Stand-in for the Baidu game SDK's application class, which is not served by any registry: a
 * plain Application.
 */
public class BDGameApplication extends Application {
}
