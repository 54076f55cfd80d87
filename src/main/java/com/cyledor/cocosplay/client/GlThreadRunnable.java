package com.cyledor.cocosplay.client;

/**
 * Wraps a runnable handed to the game's GL thread.
 */
final class GlThreadRunnable implements Runnable {
	private final Runnable runnable;

	GlThreadRunnable(Runnable runnable) {
		// A null runnable is not caught here; it throws only once run.
		this.runnable = runnable;
	}

	@Override
	public void run() {
		runnable.run();
	}
}
