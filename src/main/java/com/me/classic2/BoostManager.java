/*
 * Passes a boost id to each registered listener in the order they were added; activate does not
 * check the id, and no listener can be removed.
 */
package com.me.classic2;

import com.badlogic.gdx.utils.Array;

public class BoostManager {

    public interface Listener {
        void onBoostActivated(String id);
    }

    private Array<Listener> mListeners = new Array<Listener>();

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void activate(String id) {
        for (Listener listener : mListeners)
            listener.onBoostActivated(id);
    }
}
