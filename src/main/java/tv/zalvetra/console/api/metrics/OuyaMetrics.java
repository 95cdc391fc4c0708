/*
 * Forwards metric events from a process-wide singleton to a bound Android service. Each logMetric
 * call becomes a task that runs at once if the service is connected; otherwise it is queued and a
 * bind is started. On connection the binder is wrapped and the queue is drained. init must supply
 * a context before any binding can happen, and shutdown unbinds and clears the connection state.
 */
package tv.zalvetra.console.api.metrics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedList;

import tv.zalvetra.console.internal.MetricsService;
import tv.zalvetra.console.internal.MetricsServiceStub;

public class OuyaMetrics implements ServiceConnection {

    MetricsService service;
    private static final OuyaMetrics instance = new OuyaMetrics();
    private Context context;
    /**
     * True from the bind request until connect or disconnect, so repeated calls do not issue
     * duplicate bindService requests while one is in flight.
     */
    private boolean binding;
    /**
     * Holds tasks logged while no service is connected, in the order they were logged.
     */
    private LinkedList<Runnable> pending = new LinkedList<Runnable>();

    public static OuyaMetrics getInstance() {
        return instance;
    }

    private OuyaMetrics() {}

    public void init(Context context) {
        this.context = context;

        bind();
    }

    public void shutdown() {
        if (context != null) {
            context.unbindService(this);
        }

        this.binding = false;
        this.context = null;
        this.service = null;
    }

    public void logMetric(String eventCategory, String eventAction, Bundle values) {
        enqueue(new MetricLogTask(this, eventCategory, eventAction, values));
    }

    private void bind() {
        // With no context (before init or after shutdown) nothing binds, so tasks stay queued.
        if(!binding && context != null) {
            binding = true;
            Intent intent = new Intent();
            intent.setClassName("tv.zalvetra", "tv.zalvetra.console.service.metrics.MetricsService");
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    // Runs the task now if the service is connected, otherwise queues it until the connection is made
    private void enqueue(Runnable r) {
        if(service == null) {
            pending.add(r);
            bind();
        } else {
            r.run();
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.service = MetricsServiceStub.asInterface(service);
        binding = false;

        // pop takes from the head, so queued tasks run in the order they were logged.
        while(!pending.isEmpty()) {
            Runnable r = pending.pop();
            r.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Clearing the service makes later logMetric calls queue again and trigger a new bind.
        service = null;
        binding = false;
    }
}
