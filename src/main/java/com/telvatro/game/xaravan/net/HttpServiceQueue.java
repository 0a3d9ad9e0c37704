/*
 * Runs game requests one at a time. Queued calls are stored as argument lists in serviceQueue, and
 * update() starts the head entry. HttpService calls finishTask when that request parses, and the
 * next update() removes it. serviceRunMap counts in-flight requests per service name: it is
 * incremented here and decremented by HttpService. update() also polls the registered
 * WaitingService objects, and locks or unlocks the world screen's ILockScreen stage as load and
 * waiting time change.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.Gdx;
import com.telvatro.game.xaravan.gamePlay.screen.WorldScreen;
import com.telvatro.game.xaravan.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpServiceQueue implements IHttpService {

    /**
     * The thresholds come from this value: queuing locks the screen above 15 pending, removeTask
     * clears networkNotStable below 10, and update blocks when more than 10 services wait or run.
     */
    private static final int MAX_QUEUE = 15;
    private static HttpServiceQueue instance;
    public static boolean networkNotStable = false;
    private HttpService httpService;

    /**
     * Each entry is a raw list whose first item is a ServiceType, which tells runNewTask how the
     * other items are laid out. The head entry stays in the list while it runs.
     */
    List<List> serviceQueue = new ArrayList<>();
    private long time;
    private boolean runningTask = false;
    private boolean finishedTask = false;
    /**
     * Queued requests not yet finished; finishTask lowers it, and getCount adds the waiting
     * services.
     */
    private int count = 0;
    /**
     * In-flight count per service name. An entry is removed when it reaches zero, so the map's
     * size is the number of distinct services running.
     */
    public HashMap<String, Integer> serviceRunMap = new HashMap<>();
    private List<WaitingService> waitingServices = new ArrayList<>();

    /**
     * Both runnables check the world screen and its stage first, so they do nothing unless an
     * ILockScreen stage is present.
     */
    Runnable lockScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if(WorldScreen.instance != null && WorldScreen.instance.uiStage != null && WorldScreen.instance.uiStage instanceof ILockScreen ){
                ((ILockScreen)WorldScreen.instance.uiStage).lockScreen();
            }
        }
    };

    Runnable unlockScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if(WorldScreen.instance != null && WorldScreen.instance.uiStage != null && WorldScreen.instance.uiStage instanceof ILockScreen){
                ((ILockScreen)WorldScreen.instance.uiStage).unlockScreen();
            }
        }
    };

    private HttpServiceQueue() {
    }


    /**
     * Created lazily without synchronization.
     */
    public static HttpServiceQueue getInstance() {
        if (instance == null)
            instance = new HttpServiceQueue();
        return instance;
    }

    /**
     * Must be called repeatedly: it finishes or starts the head task, polls waiting services and
     * updates the screen lock.
     */
    public void update() {
        if (runningTask) {
            if (finishedTask)
                removeTask();
            else {
                // A head task still running after 12000 ms sets networkNotStable.
                if (TimeUtil.currentTimeMillis() - time > 12000)
                    networkNotStable = true;
            }
        } else if (serviceQueue.size() > 0)
            runNewTask();

        // With MAX_QUEUE at 15, this is true once more than 10 services wait or run; each running
        // service name counts once.
        boolean tooManyServices = (waitingServices.size() + serviceRunMap.size()) > MAX_QUEUE - 5;
        boolean blockScreen = false;

        Long blockTime = null;
        List<WaitingService> services = new ArrayList<WaitingService>(waitingServices);
        // Iterates over a copy, so waitingServices can change during checkCall without a
        // ConcurrentModificationException. blockTime takes the add time of the earliest registered
        // service still waiting.
        for (WaitingService waitingService : services) {
            if (blockTime == null)
                blockTime = waitingService.getAddTime();

            waitingService.checkCall();
        }

        // block only while some service is waiting
        if (blockTime != null) {
            // For example, a service waiting for 13000 ms blocks the screen even when little else
            // is pending.
            if (tooManyServices || TimeUtil.currentTimeMillis() - blockTime > 12000)
                blockScreen = true;
        }

        // Acts only on changes: it locks when blocking starts and unlocks when it ends, with
        // networkNotStable as the previous state. The flag is then overwritten with this call's
        // decision.
        if(!networkNotStable && blockScreen){
            lockScreenRunnable.run();
        }else if(networkNotStable && !blockScreen){
            unlockScreenRunnable.run();
        }
        networkNotStable = blockScreen;
    }

    /**
     * Only marks completion; the next update removes the head. It is ignored when count is already
     * zero, for example after reset.
     */
    public void finishTask() {
        if (count > 0) {
            count--;
            finishedTask = true;
        }
    }

    /**
     * Starts the head entry without removing it, reading the list by its ServiceType. param4 and
     * param5 hold the path, header, callback and type, and param5 adds a timeout. param7 and
     * param8 start with the HTTP method, which moves the path to index 2.
     */
    private void runNewTask() {
        List list = serviceQueue.get(0);
        ServiceType serviceType = (ServiceType) list.get(0);
        String services = (String) list.get(1);

        if (serviceType == ServiceType.param4) {
            getHttpService().execute(services, list.get(2), (ICallbackService) list.get(3), (Class) list.get(4), true);

        } else if (serviceType == ServiceType.param5) {
            getHttpService().execute(services, list.get(2), (ICallbackService) list.get(3), (Class) list.get(4), true, (int) list.get(5));

        } else if (serviceType == ServiceType.param7) {
            getHttpService().execute(services, (String) list.get(2), list.get(3), (ICallbackService) list.get(4), (Class) list.get(5), (HttpService.ProgressChangeListener) list.get(6), (boolean) list.get(7), true);

        } else if (serviceType == ServiceType.param8) {
            getHttpService().execute(services, (String) list.get(2), list.get(3), (ICallbackService) list.get(4), (Class) list.get(5), (HttpService.ProgressChangeListener) list.get(6), (boolean) list.get(7), true, (int) list.get(8));
        }

        // Counts the run under the path; for the method-first forms the path is at index 2.
        putToMap(serviceType == ServiceType.param7 || serviceType == ServiceType.param8 ? (String) list.get(2) : services);

        runningTask = true;
        time = TimeUtil.currentTimeMillis();
    }

    /**
     * Drops the finished head and lets update start the next one. networkNotStable is recomputed
     * from the remaining load, so 12 pending keeps it true. The unlock is posted to the render
     * thread when at most 15 are pending.
     */
    private void removeTask() {
        serviceQueue.remove(0);

        finishedTask = false;
        runningTask = false;
        if (getCount() < (MAX_QUEUE - 5))
            networkNotStable = false;
        else networkNotStable = true;

        if (getCount() <= MAX_QUEUE) {
            Gdx.app.postRunnable(unlockScreenRunnable);
        }
    }

    public <T> void execute(String path, Object header, ICallbackService<T> callbackService, Class<T> responseType) {
        execute(path, header, callbackService, responseType, true);
    }

    /**
     * Returns 0 when no run is recorded for the name.
     */
    public int runningCount(String services) {
        Integer run = serviceRunMap.get(services);
        return run == null ? 0 : run;
    }

    public boolean isWaiting(ServiceName e) {
        for (WaitingService waitingService : waitingServices) {
            if (waitingService.getServiceName() == e) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the service is already running, or when a WaitingService for it was registered
     * before thisWaitingService.
     */
    public boolean isRunningOrWaitingBeforeThis(WaitingService thisWaitingService, ServiceName e){
        if(runningCount(e.getValue()) > 0){
            return true;
        }
        return isWaitingBeforeThis(thisWaitingService, e);
    }

    /**
     * Scans in registration order and stops at thisWaitingService, so only earlier entries count.
     * If thisWaitingService is not in the list, the whole list is searched.
     */
    public boolean isWaitingBeforeThis(WaitingService thisWaitingService, ServiceName e) {
        for (WaitingService waitingService : waitingServices) {
            if (thisWaitingService == waitingService)
                return false;
            if (waitingService.getServiceName() == e) {
                return true;
            }
        }
        return false;
    }

    /**
     * A queued call is only added to the list here; a later update starts it. An unqueued call
     * skips the queue: it is counted in serviceRunMap and sent to HttpService at once.
     */
    public <T> void execute(String path, Object header, ICallbackService<T> callbackService, Class<T> responseType, boolean queued) {
        if (queued) {
            List list = new ArrayList<>();
            list.add(ServiceType.param4);
            list.add(path);
            list.add(header);
            list.add(callbackService);
            list.add(responseType);
            count++;
            serviceQueue.add(list);

            // The pending count includes waiting services; above 15, the lock is posted to the
            // render thread.
            if (getCount() > MAX_QUEUE)
                Gdx.app.postRunnable(lockScreenRunnable);

        } else {
            putToMap(path);
            getHttpService().execute(path, header, callbackService, responseType, false);
        }
    }

    public void putToMap(ServiceName path) {
        putToMap(path.getValue());
    }

    private void putToMap(String path) {
        Integer counter = serviceRunMap.get(path);
        if (counter == null)
            counter = 0;
        serviceRunMap.put(path, counter + 1);
    }

    public <T> void execute(String path, Object header, ICallbackService<T> callbackService, Class<T> responseType, boolean queued, int timeoutMills) {
        if (queued) {
            List list = new ArrayList<>();
            list.add(ServiceType.param5);
            list.add(path);
            list.add(header);
            list.add(callbackService);
            list.add(responseType);
            list.add(timeoutMills);

            count++;
            serviceQueue.add(list);

            if (getCount() > MAX_QUEUE)
                Gdx.app.postRunnable(lockScreenRunnable);

        } else {
            putToMap(path);
            getHttpService().execute(path, header, callbackService, responseType, false, timeoutMills);
        }
    }

    /**
     * This overload always queues, with the HTTP method at index 1 and the path at index 2.
     */
    public <T> void execute(String httpMethodType, String path, Object header, final ICallbackService<T> callbackService, final Class<T> responseType, final HttpService.ProgressChangeListener progressChangeListener, final boolean hideReqAndRes) {
        List list = new ArrayList<>();
        list.add(ServiceType.param7);
        list.add(httpMethodType);
        list.add(path);
        list.add(header);
        list.add(callbackService);
        list.add(responseType);
        list.add(progressChangeListener);
        list.add(hideReqAndRes);

        count++;
        serviceQueue.add(list);

        if (getCount() > MAX_QUEUE)
            Gdx.app.postRunnable(lockScreenRunnable);
    }

    public HttpService getHttpService() {
        if (httpService == null)
            httpService = new HttpService();
        return httpService;
    }


    /**
     * Clears all pending, running and waiting bookkeeping without cancelling requests already
     * sent. Their later completions find no counter to lower, and finishTask is ignored because
     * count is zero.
     */
    public void reset() {
        serviceQueue.clear();
        runningTask = false;
        finishedTask = false;
        networkNotStable = false;
        count = 0;
        serviceRunMap.clear();
        waitingServices.clear();
    }

    /**
     * Pending queued requests plus registered waiting services.
     */
    public int getCount() {
        return count + waitingServices.size();
    }

    /**
     * Lists the path of each queued entry. Entries with more than six items, the method-first
     * forms, hold the path at index 2.
     */
    public List<String> inQueueList() {
        List<String> names = new ArrayList<>();
        if (serviceQueue != null && !serviceQueue.isEmpty()) {
            for (List list : serviceQueue) {
                if (list.size() > 6)
                    names.add(list.get(2).toString());
                else names.add(list.get(1).toString());
            }
        }
        return names;
    }


    public void addWaitService(WaitingService thisService) {
        waitingServices.add(thisService);
        // The add time is what update compares against 12000 ms to decide when waiting has lasted
        // too long.
        thisService.setAddTime(TimeUtil.currentTimeMillis());
    }

    public void removeWaitService(WaitingService waitingService) {
        waitingServices.remove(waitingService);
    }
}
