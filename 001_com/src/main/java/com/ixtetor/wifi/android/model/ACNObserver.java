/*
 * One callback carries every kind of notification; the observer tells them apart by the type of
 * arg.
 */
package com.ixtetor.wifi.android.model;

/**
 * Receives the notifications of an ACNObservable.
 */
public interface ACNObserver {
    public void onUpdate(ACNObservable o, Object arg);
}
