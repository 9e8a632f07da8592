package com.quaberix.flexcoder2.items;

/**
 * Runs on the UI thread: empties the frame after its history was cleared.
 */
final class FrameClearTask implements Runnable {
    final IndexStackItem owner;

    FrameClearTask(IndexStackItem owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeAllViews();
        owner.attachedIndex = -1;
    }
}
