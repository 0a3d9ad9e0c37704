/*
 * Base for a service call that waits before running: it holds a ServiceName, a settable add time
 * and one Runnable per instance. Running that Runnable calls the subclass's checkCall, which
 * decides what to do.
 */
package com.telvatro.game.xaravan.net;

public abstract class WaitingService {
    private ServiceName serviceName;
    /**
     * Starts at 0 and changes only through setAddTime.
     */
    private long addTime;


    public interface ICheckWaiting{
        boolean mustWait();
    }

    private Runnable runnable;

    public WaitingService(ServiceName serviceName) {
        this.serviceName = serviceName;
        // Built once in the constructor, so every getRunnable call returns the same object, and
        // each run calls checkCall again.
        runnable = new Runnable() {
            @Override
            public void run() {
                checkCall();
            }
        };
    }

    public ServiceName getServiceName() {
        return serviceName;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    protected abstract void checkCall();
}
