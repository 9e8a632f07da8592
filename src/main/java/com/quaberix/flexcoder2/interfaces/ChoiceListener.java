package com.quaberix.flexcoder2.interfaces;

/**
 * Receives the entry picked in a list dialog: its index and its label.
 */
public interface ChoiceListener {
	void onChoice(int index, String label);
}
