/*
 * Keeps a background thread that fetches the event stream again and again through
 * EventStreamImpl.fetchOnce, starting a new fetch about once per second at most. Messages and
 * events are forwarded to the DataCallback. The started flag drives the loop: start() sets it and
 * launches the thread, while stop() clears it and interrupts the thread. Every lifecycle change is
 * reported to the ConnectionStatusCallback, and each report happens after the monitor has been
 * released.
 */
package com.renrovik.client.sdk.events;

import com.renrovik.client.sdk.EventExecutor;
import com.renrovik.client.sdk.EventsCallback;
import com.renrovik.client.sdk.UserData;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class EventStreamConnector implements APIConnector, EventsCallback
{
    /**
     * Set to true by onTryConnect before the thread starts. It is cleared by stop, by a
     * terminating error or by a clean disconnect, and mainloop checks it before each fetch.
     */
    private AtomicBoolean started;
    /**
     * The thread from the latest start(). stop() interrupts it.
     */
    private Thread th;
    private final UserData udata;
    private final ConnectionStatusCallback manager;
    private final String endpoint;
    private final DataCallback callback;
    /**
     * Passed as both the read timeout and the connect timeout of every fetch.
     */
    private int timeout;
    private EventExecutor ex;


    public EventStreamConnector(UserData udata,
            ConnectionStatusCallback manager, String endpoint,
            DataCallback callback, int timeout, EventExecutor ex)
    {
        this.udata = udata;
        this.manager = manager;
        this.endpoint = endpoint;
        this.callback = callback;
        this.started = new AtomicBoolean(false);
        this.timeout = timeout;
        this.ex = ex;
    }

    private void onTryConnect()
    {
        ConnectionStatusCallback manager;
        // The manager is read under the lock, but the notification is sent after the lock is
        // released, so a callback that calls start or stop does not run while this monitor is
        // held.
        synchronized (this) {
            started.set(true);
            if (this.manager == null) {
                return;
            }
            manager = this.manager;
        }
        manager.notifyBeginStarting(this);
    }

    @Override
    public void onWelcome()
    {
        ConnectionStatusCallback manager;
        synchronized (this) {
            if (this.manager == null) {
                return;
            }
            manager = this.manager;
        }
        manager.notifySuccessfulConnection(this);
    }

    private void onTryDisconnect()
    {
        ConnectionStatusCallback manager;
        synchronized (this) {
            started.set(false);
            if (this.manager == null) {
                return;
            }
            manager = this.manager;
        }
        manager.notifyBeginStopping(this);
    }

    private void onSuccessfulDisconnect()
    {
        ConnectionStatusCallback manager;
        synchronized (this) {
            started.set(false);
            if (this.manager == null) {
                return;
            }
            manager = this.manager;
        }
        manager.notifyCleanShutdown(this);
    }

    @Override
    public void onRecoverableError(Exception ex)
    {
        ConnectionStatusCallback manager;
        synchronized (this) {
            if (this.manager == null) {
                return;
            }
            manager = this.manager;
        }
        manager.notifyRecoverableError(this, ex);
    }

    @Override
    public void onErrorTerminate(Exception ex)
    {
        ConnectionStatusCallback manager;
        synchronized (this) {
            started.set(false);
            if (this.manager == null) {
                return;
            }
            manager = this.manager;
        }
        manager.notifyErrorTerminate(this, ex);
    }


    private boolean getEvents()  throws IrrecoverableException
    {
        // A new EventStreamImpl is built for every fetch, so its timestamps are reloaded from
        // udata each time. fetchOnce returns true only if it was interrupted during its backoff
        // sleep.
        return new EventStreamImpl(udata, endpoint, this, timeout, timeout, ex).fetchOnce();
    }

    private void mainloop()
    {
        while (started.get()) {
            // Calculate when the loop starts
            long start = System.currentTimeMillis();
            boolean terminate = false;
            try {
                // An IrrecoverableException means fetchOnce has given up retrying, so the loop
                // ends and reports the error.
                terminate = getEvents();
            } catch (IrrecoverableException e) {
                e.printStackTrace();
                onErrorTerminate(e);
                return;
            }
            if (terminate) {
                onSuccessfulDisconnect();
                started.set(false);
                return;
            }
            // Calculate time spent
            long end = System.currentTimeMillis();
            long delta = end - start;
            
            // Paces fetches to about one per second. For example, a fetch that took 300 ms leads
            // to a 700 ms wait. One that took 995 ms gives 5, which is under 10, so the next fetch
            // starts at once. Any fetch longer than 1000 ms gives a negative value and is also
            // skipped.
            long waitTime = 1000 - delta;

            if (waitTime < 10) {  // Skip waiting below 10ms
                continue;
            }
            // Cap waitTime
            if (waitTime > 1000) {
                // Only reached when delta is negative, for instance if the system clock moved
                // backwards.
                waitTime = 1000;
            }

            // stop() interrupts the thread, which ends a sleep here early and shuts the loop down.
            try { Thread.sleep(waitTime); } catch (InterruptedException e) {
                onSuccessfulDisconnect();
                started.set(false);
                return;
            }
        }
        // Reached when stop() cleared the flag between iterations.
        onSuccessfulDisconnect();
    }

    @Override
    public synchronized void start()
    {
        // A second start while running does nothing. onTryConnect sets the flag before the thread
        // exists, so mainloop sees true on its first check.
        if (started.get()) {
            return;
        }
        
        onTryConnect();
        th = new Thread(new Runnable() {
            @Override
            public void run()
            {
                mainloop();
            }
        });
        th.start();
    }
    
    @Override
    public synchronized void stop()
    {
        if (!started.get()) {
            return;
        }
        // The flag is cleared first and the interrupt follows. A blocking socket read is not
        // broken by the interrupt, so the loop exits only after the stream ends or its read
        // timeout expires.
        onTryDisconnect();
        if (th != null) {
            th.interrupt();
        }
    }
    
    @Override
    public boolean started()
    {
        return started.get();
    }

    @Override
    public UserData bot()
    {
        return udata;
    }

    @Override
    public void onMsg(JSONObject msg) {
        // Called from the EventExecutor that EventStreamImpl uses, and forwarded unchanged.
        callback.onMsg(msg);
    }

    @Override
    public void onEvent(JSONObject msg) {
        callback.onEvent(msg);
    }

}
