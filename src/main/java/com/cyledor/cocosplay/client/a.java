package com.cyledor.cocosplay.client;

/**
 * Ends the demo when its timer runs out.
 */
final class a implements Runnable {
	@Override
	public void run() {
		CocosPlayClient.notifyDemoEnded();
	}
}
