package com.quaberix.flexcoder2.interfaces;

/**
 * Called on every tick of a periodic timer.
 */
public interface TickListener {
	void onTick();
}
