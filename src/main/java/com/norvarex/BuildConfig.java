package com.norvarex;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
