package com.cyledor.cocosplay.client;

/**
 * Ends the demo when the timer of the given seconds runs out.
 */
final class GivenTimeDemoEnd implements Runnable {
	@Override
	public void run() {
		// Same call as DefaultTimeDemoEnd.run.
		CocosPlayClient.notifyDemoEnded();
	}
}
