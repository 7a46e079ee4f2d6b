/*
 * Fans Activity lifecycle calls out to the registered Billing observers. The activity calls a
 * method here, and each observer's method of the same name runs in turn, in registration order.
 * Observers are only ever added and never removed, and one added twice is called twice.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Hands each activity event on to every registered observer, in the order they were added.
 */
public class ActivityObservable {

    protected final Activity m_Activity;
    /**
     * Every forwarding method iterates this list with a for-each loop. An observer that adds
     * another observer from inside a callback makes the iterator throw
     * ConcurrentModificationException.
     */
    private final ArrayList<Billing> m_vObservers = new ArrayList<>();

    public ActivityObservable(Activity activity) {
        m_Activity = activity;
    }

    public void addObserver(Billing observer) {
        m_vObservers.add(observer);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Billing observer : m_vObservers) {
            // The Intent is passed on as given, so every observer sees the same object, including
            // null.
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        for (Billing observer : m_vObservers) {
            observer.onBackPressed();
        }
    }

    public void onCreate() {
        for (Billing observer : m_vObservers) {
            observer.onCreate();
        }
    }

    public void onDestroy() {
        for (Billing observer : m_vObservers) {
            observer.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (Billing observer : m_vObservers) {
            observer.onNewIntent(intent);
        }
    }

    public void onPause() {
        for (Billing observer : m_vObservers) {
            observer.onPause();
        }
    }

    public void onRestart() {
        for (Billing observer : m_vObservers) {
            observer.onRestart();
        }
    }

    public void onResume() {
        for (Billing observer : m_vObservers) {
            observer.onResume();
        }
    }

    public void onStart() {
        for (Billing observer : m_vObservers) {
            observer.onStart();
        }
    }

    public void onStop() {
        for (Billing observer : m_vObservers) {
            observer.onStop();
        }
    }
}
