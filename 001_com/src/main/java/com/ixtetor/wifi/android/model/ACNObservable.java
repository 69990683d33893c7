/*
 * ACNWisprModel and the other models notify through this; observers get the observable itself
 * along with the argument, so one observer can tell several sources apart.
 */
package com.ixtetor.wifi.android.model;

/**
 * Something observers can register with; every notification passes one argument (a state, an
 * event or a scan result list) to all registered observers.
 */
public interface ACNObservable {
    public void addObserver(ACNObserver observer);

    public void removeObserver(ACNObserver observer);

    public void notifyObservers(Object data);
}
