package com.cyledor.cocosplay.client;

/**
 * Wraps a runnable handed to the game's GL thread.
 */
final class f implements Runnable {
	private final Runnable a;

	f(Runnable runnable) {
		a = runnable;
	}

	@Override
	public void run() {
		a.run();
	}
}
