/*
 * Lock-guarded queue of message IDs, each carrying zero to two string arguments, bound for the
 * native core. Each pushMessage overload builds a Message and appends it under a ReentrantLock.
 * processMessages takes the same lock, forwards every queued message in insertion order to the
 * GameCoreLib entry point that matches its argument count, and then clears the list. Push and
 * drain can therefore run on different threads.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class GameNativeMsgProcessor {

    public static final int EMsgBackPressed = 1001;
    public static final int EMsgGameUnlocked = 1000;

    public static final int EMsgBFG_onCreate = 2000;
    public static final int EMsgBFG_ColdStart = 2001;
    public static final int EMsgBFG_SplashComplete = 2002;

    public static final int EMsgBFG_CheckRateGame = 3000;
    public static final int EMsgBFG_OnPurchaseItemResult = 6000;
    public static final int EMsgBFG_OnRedeemCodeResult = 7000;
    public static final int EMsgBFG_OnVideoAdsShowed = 8000;

    private ArrayList<Message> m_vMessages;
    /**
     * Guards m_vMessages. Both the push and the drain hold it for their whole work on the list.
     */
    private final ReentrantLock m_mutex = new ReentrantLock();

    public GameNativeMsgProcessor()
    {
        m_vMessages = new ArrayList<>();
    }

    private class Message
    {
        int m_nID;
        ArrayList<String> m_vArgs;

         private Message(int _nID)
        {
            m_nID = _nID;
            m_vArgs = new ArrayList<String>();
        }
    }

    public void processMessages()
    {
        try {
            // The lock is held while the native calls run, so pushes from other threads wait until
            // the batch is done. It is reentrant, so a push on the same thread during the loop is
            // allowed, and because the loop rereads size() that message is sent in the same batch.
            m_mutex.lock();
            try {
                for(int i = 0; i < m_vMessages.size(); ++i)
                {
                    Message msg = m_vMessages.get(i);

                    int nVarCounter = msg.m_vArgs.size();
                    // The public overloads only build messages with 0, 1 or 2 arguments, so each
                    // message matches one of these cases.
                    switch (nVarCounter) {
                        case 0:
                            GameCoreLib.onMessage(msg.m_nID);
                            break;
                        case 1:
                            GameCoreLib.onMessage1(msg.m_nID, msg.m_vArgs.get(0));
                            break;
                        case 2:
                            GameCoreLib.onMessage2(msg.m_nID, msg.m_vArgs.get(0), msg.m_vArgs.get(1));
                            break;
                    }
                }

                // If a native call throws, the clear is skipped and the finally block releases the
                // lock. The whole list, including messages already sent, is sent again on the next
                // call.
                m_vMessages.clear();
            }
            finally {
                m_mutex.unlock();
            }
        }
        catch (Exception e)
        {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }

    public void pushMessage(int nMessageID) {
        pushMessage(new Message(nMessageID));
    }

    public void pushMessage(int nMessageID, String var1) {
        Message msg = new Message(nMessageID);
        msg.m_vArgs.add(var1);
        pushMessage(msg);
    }

    public void pushMessage(int nMessageID, String var1, String var2) {
        Message msg = new Message(nMessageID);
        msg.m_vArgs.add(var1);
        msg.m_vArgs.add(var2);
        pushMessage(msg);
    }

    public void pushMessage(Message msg)
    {
        try {
            m_mutex.lock();
            try {
                m_vMessages.add(msg);
            }
            finally {
                m_mutex.unlock();
            }
        }
        catch (Exception e)
        {
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
        }
    }
}
