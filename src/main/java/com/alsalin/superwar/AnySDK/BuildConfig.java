package com.alsalin.superwar.AnySDK;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
