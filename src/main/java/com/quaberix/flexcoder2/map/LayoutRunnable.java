package com.quaberix.flexcoder2.map;

/**
 * Lets host.initView be queued as a Runnable.
 */
final class LayoutRunnable implements Runnable {
	
	final MapItem host;
	
	LayoutRunnable(MapItem host) {
		this.host = host;
	}

	@Override
	public final void run() {
		this.host.initView();
	}
}
