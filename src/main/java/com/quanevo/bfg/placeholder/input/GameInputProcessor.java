/*
 * Buffers touch and key input on the UI thread and replays it into GameCoreLib on the GL thread.
 * Each handler turns an Android event into a small record holding an event code, an input type and
 * either coordinates or key data, and appends it under m_mutex. processInputEvents takes the whole
 * list at once. Focus changes bypass the list and take the second lock instead.
 */
package com.quanevo.bfg.placeholder.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Touch and key events arrive on the UI thread and are queued under a lock. The GL thread hands
 * them to the native library in arrival order in processInputEvents. Focus changes skip the queue
 * and are sent at once, under the force-input lock that the renderer holds for a whole frame.
 */
public class GameInputProcessor {

    /**
     * These values are shared with the native library and must be changed together with it.
     */
    public static final int EInputEventDown = 0;
    public static final int EInputEventMove = 1;
    public static final int EInputEventUp = 2;
    public static final int EInputEventFocusGained = 3;
    public static final int EInputEventFocusLost = 4;

    public static final int EInputTypeTouch = 0;
    public static final int EInputTypeKey = 1;
    public static final int EInputTypeFocus = 2;

    /**
     * Not final because processInputEvents replaces it; every access must hold m_mutex.
     */
    private ArrayList<InputEvent> m_vEvents = new ArrayList<>();
    private final ReentrantLock m_mutex = new ReentrantLock();
    /**
     * Kept separate from m_mutex, so a focus change waits only for the holder of this lock, not
     * for queued input.
     */
    private final ReentrantLock m_forceInputMutex = new ReentrantLock();

    /**
     * One queued event. Touch records fill the coordinates and pointer index and leave the key
     * data zero; key records fill the key data and use pointer index 0.
     */
    private static class InputEvent
    {
        int m_eEvent;
        int m_nX;
        int m_nY;
        int m_eType;
        int m_nKeyCode;
        int m_nScanCode;
        int m_nModifiers;
        int m_nPIndex;

        private InputEvent(int _eEvent, int _nX, int _nY, int _eType, int _nKeyCode, int _nScanCode, int _nModifiers, int _nPIndex)
        {
            m_eEvent = _eEvent;
            m_nX = _nX;
            m_nY = _nY;
            m_eType = _eType;
            m_nKeyCode = _nKeyCode;
            m_nScanCode = _nScanCode;
            m_nModifiers = _nModifiers;
            m_nPIndex = _nPIndex;
        }
    }

    public void lockForceInput()
    {
        // Blocks until the lock is free. A ReentrantLock lets the same thread take it again, but
        // each lock call needs its own unlock.
        m_forceInputMutex.lock();
    }

    public void unlockForceInput()
    {
        m_forceInputMutex.unlock();
    }

    /**
     * Called on the GL thread. The queue is swapped out under the lock, so events that arrive
     * meanwhile wait for the next frame.
     */
    public void processInputEvents()
    {
        ArrayList<InputEvent> vEvents;
        m_mutex.lock();
        try {
            vEvents = m_vEvents;
            // A fresh list is used rather than clear(), because the loop below keeps reading the
            // old list after the lock is released.
            m_vEvents = new ArrayList<>();
        }
        finally {
            m_mutex.unlock();
        }

        for (InputEvent ev : vEvents)
        {
            // Pointer index 0, used by every key event and by the first finger, goes through the
            // single-touch call; any other index goes to the multitouch call, which also receives
            // the index. In a two-finger move, index 0 takes onInputEvent and index 1 takes
            // onInputMultitouchEvent.
            if (ev.m_nPIndex == 0)
                GameCoreLib.onInputEvent(ev.m_eEvent, ev.m_nX, ev.m_nY, ev.m_eType, ev.m_nKeyCode, ev.m_nScanCode, ev.m_nModifiers);
            else
                GameCoreLib.onInputMultitouchEvent(ev.m_eEvent, ev.m_nX, ev.m_nY, ev.m_eType, ev.m_nKeyCode, ev.m_nScanCode, ev.m_nModifiers, ev.m_nPIndex);
        }
    }

    public void onFocusChanged(boolean hasFocus)
    {
        lockForceInput();
        try {
            // Sent straight to the engine on the calling thread, ahead of any touch or key still
            // waiting in the list.
            GameCoreLib.onInputEventForce(hasFocus ? EInputEventFocusGained : EInputEventFocusLost, EInputTypeFocus);
        }
        finally {
            unlockForceInput();
        }
    }

    /**
     * Key down and up become keyboard input with the key code, scan code and meta state.
     */
    public void onKeyEvent(KeyEvent event)
    {
        int eEvent;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                eEvent = EInputEventDown;
                break;
            case KeyEvent.ACTION_UP:
                eEvent = EInputEventUp;
                break;
            // Other actions, such as ACTION_MULTIPLE, are dropped without queuing anything.
            default:
                return;
        }
        pushEvent(new InputEvent(eEvent, 0, 0, EInputTypeKey, event.getKeyCode(), event.getScanCode(), event.getMetaState(), 0));
    }

    /**
     * Down and up are queued for the pointer that changed, a move for every pointer, and a cancel
     * lifts every pointer.
     */
    public void onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // getActionIndex gives the pointer that changed, for example 1 when a second
                // finger touches down while the first is held.
                pushTouch(EInputEventDown, event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pushTouch(EInputEventUp, event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every pointer's position, so one move with three fingers
                // queues three records, with indexes 0 to 2.
                for (int i = 0; i < event.getPointerCount(); ++i)
                    pushTouch(EInputEventMove, event, i);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel queues an up for every pointer, so none is left pressed in the engine.
                for (int i = 0; i < event.getPointerCount(); ++i)
                    pushTouch(EInputEventUp, event, i);
                break;
        }
    }

    private void pushTouch(int eEvent, MotionEvent event, int nPIndex)
    {
        // The int cast truncates the float coordinates toward zero, so 12.9 becomes 12. The stored
        // index is the pointer's position within this event, not its pointer id.
        pushEvent(new InputEvent(eEvent, (int) event.getX(nPIndex), (int) event.getY(nPIndex), EInputTypeTouch, 0, 0, 0, nPIndex));
    }

    private void pushEvent(InputEvent ev)
    {
        m_mutex.lock();
        try {
            m_vEvents.add(ev);
        }
        finally {
            m_mutex.unlock();
        }
    }
}
