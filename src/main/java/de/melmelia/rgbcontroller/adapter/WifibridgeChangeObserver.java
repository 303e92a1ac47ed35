/*
 * Process-wide registry of listeners told when Wi-Fi bridge data changes. Callers fetch the single
 * instance, register listeners, and call notifyObservers to run each listener's callback in
 * registration order on the calling thread.
 */
package de.melmelia.rgbcontroller.adapter;

import java.util.ArrayList;

public class WifibridgeChangeObserver {
    private static WifibridgeChangeObserver instance;
    private final ArrayList<OnWifiBridgeChangeListener> observerList;

    private WifibridgeChangeObserver() {
        observerList = new ArrayList<>();
    }

    /**
     * Created lazily on first call; the lock keeps two threads from each building an instance.
     */
    public static synchronized WifibridgeChangeObserver getInstance() {
        if (instance == null) {
            instance = new WifibridgeChangeObserver();
        }

        return instance;
    }

    public void addObserver(OnWifiBridgeChangeListener observer) {
        // The same listener can be added twice and is then called twice; each removal drops one
        // entry.
        observerList.add(observer);
    }

    public synchronized void deleteObserver(OnWifiBridgeChangeListener observer) {
        observerList.remove(observer);
    }

    public void notifyObservers() {
        // A callback must not add or remove observers, since changing the list during this loop
        // makes the iterator throw ConcurrentModificationException.
        for (OnWifiBridgeChangeListener observer : observerList) {
            observer.onWifibridgeChange();
        }
    }

    public interface OnWifiBridgeChangeListener {
        void onWifibridgeChange();
    }
}
