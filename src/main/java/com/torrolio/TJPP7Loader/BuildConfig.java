package com.torrolio.TJPP7Loader;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
