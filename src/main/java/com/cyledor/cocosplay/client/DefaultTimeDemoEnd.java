package com.cyledor.cocosplay.client;

/**
 * Ends the demo when its default 3-second timer runs out.
 */
final class DefaultTimeDemoEnd implements Runnable {
	@Override
	public void run() {
		// Same call as GivenTimeDemoEnd.run; only the timer that posts it differs.
		CocosPlayClient.notifyDemoEnded();
	}
}
