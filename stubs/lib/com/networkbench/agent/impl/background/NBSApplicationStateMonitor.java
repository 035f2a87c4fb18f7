package com.networkbench.agent.impl.background;

/**
 * Stand-in for the NetworkBench (Tingyun) agent's foreground/background monitor; it records
 * nothing.
 */
public class NBSApplicationStateMonitor {

	private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

	public static NBSApplicationStateMonitor getInstance() {
		return INSTANCE;
	}

	public void activityStarted() {
	}

	public void activityStopped() {
	}
}
