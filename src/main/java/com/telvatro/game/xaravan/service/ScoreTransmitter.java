/*
 * Binds to a score service in another installed app and exchanges Messenger messages with it. The
 * constructor starts a background HandlerThread whose ResponseHandler receives replies through
 * clientMessenger. bindService picks a matching package not yet tried and binds;
 * onServiceConnected stores the service messenger and at once asks for the user via getUser. A
 * reply with a user name reaches gotUserName, a hook for subclasses, while a reply without one
 * restarts binding past the packages already tried. sendScore needs a connected messenger and
 * sends the score with a hash of user, score and game name.
 */
package com.telvatro.game.xaravan.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

public class ScoreTransmitter {

    Context context;
    boolean isBind = false;
    Intent intent;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder makes it retry binding with every package tried so far excluded.
            if (service != null) {
                messenger = new Messenger(service);
                isBind = true;
                getUser();
            } else {
                bindService(checkedPackageNames);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so later sends meet a null messenger, which getUser and
            // sendScore catch.
            messenger = null;
            isBind = false;
        }
    };
    public Messenger messenger = null;
    /** Messenger for receiving responses */
    Messenger clientMessenger = null;

    /** Handler for the receiving messages thread */
    private final ResponseHandler handler;
    private final HandlerThread handlerThread;
    /**
     * Every package picked so far, concatenated with no separator; bindService excludes packages
     * by a substring test against such a string.
     */
    private String checkedPackageNames = "";

    /**
     * Message codes: 1 and 2 go to the service, 3 and 4 come back as replies handled by
     * ResponseHandler.
     */
    private final int GET_USER = 1;
    private final int SEND_SCORE = 2;
    private final static int RESPONSE_GUI = 3;
    private final static int RESPONSE_SUCCESS_SEND_SCORE = 4;

    // for testing
    static boolean debug = false;
    /**
     * Handles replies on handlerThread's looper rather than on the creating thread, and holds the
     * transmitter only weakly, so this handler does not keep it alive.
     */
    static class ResponseHandler extends Handler {
        WeakReference<ScoreTransmitter> mScoreTransmitter;

        ResponseHandler(ScoreTransmitter aScoreTransmitter, HandlerThread thr) {
            super(thr.getLooper());
            mScoreTransmitter = new WeakReference<>(aScoreTransmitter);
        }

        @Override
        public void handleMessage(Message msg) {
            ScoreTransmitter theScoreTransmitter = mScoreTransmitter.get();
            switch (msg.what) {
                case RESPONSE_GUI:
                    String message = msg.getData().getString("user_name");
                    if (message != null) {
                        if (debug)
                            Toast.makeText(theScoreTransmitter.context, message, Toast.LENGTH_LONG).show();
                        theScoreTransmitter.gotUserName(message);
                    } else {
                        // Reply without a user name: bind again, skipping the packages the service
                        // reports as already checked.
                        theScoreTransmitter.bindService(msg.getData().getString("checkedPackages"));
                    }
                    break;
                case RESPONSE_SUCCESS_SEND_SCORE:
                    String successMessage = msg.getData().getString("response_message");
                    // A success reply has no effect beyond the debug toast.
                    if (successMessage != null) {
                        if (successMessage.equals("success")) {
                            if (debug)
                                Toast.makeText(theScoreTransmitter.context, "Score sent!", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);

        }

    }

    public ScoreTransmitter(Context myContext) {
        context = myContext;
        handlerThread = new HandlerThread("XroboxSendScoreThread");
        handlerThread.start();
        handler = new ResponseHandler(this, handlerThread);
        clientMessenger = new Messenger(handler);
    }

    public void bindService(String myCheckedPackageNames) {
        try {
            List<ApplicationInfo> packages;
            PackageManager pm;
            pm = context.getPackageManager();
            packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages){

                Log.d("12", "Installed package :" + packageInfo.packageName);
                // Matching is by substring; the first qualifying package not in the exclusion
                // string, in the order the list returns, is chosen and the loop stops.
                if (packageInfo.packageName.contains("com.xrobox.gameplus") ||
                        packageInfo.packageName.contains("com.xrobox.servermessenger")) {

                    if (!myCheckedPackageNames.contains(packageInfo.packageName)) {
                        String packageOfService = packageInfo.packageName;
                        checkedPackageNames += packageOfService;
                        if (debug)
                            Toast.makeText(context, "package is:" + checkedPackageNames, Toast.LENGTH_LONG).show();

                        // intent is a field: when nothing matches on this call, the intent from an
                        // earlier call is bound again, and if none was ever built it is still null
                        // at the bindService call.
                        intent = new Intent();
                        intent.setClassName(packageOfService, packageOfService + ".service.MyService");
                        break;
                    }
                }
            }
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (debug)
                Toast.makeText(context, "bindService() called: " + checkedPackageNames, Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {
            if (debug)
                Toast.makeText(context, "found no packages: " +checkedPackageNames , Toast.LENGTH_LONG).show();
        }
    }


    public void getUser() {
        Message msg = Message.obtain(null, GET_USER);
        // replyTo routes the service's answer through clientMessenger to ResponseHandler.
        msg.replyTo = clientMessenger;
        Bundle data = new Bundle();
        // The tried packages travel with the request, and a reply lacking a user name returns them
        // under the same key for the next bindService.
        data.putString("checkedPackages", checkedPackageNames);
        msg.setData(data);
        try {
            // messenger is null until onServiceConnected; the resulting NullPointerException is
            // caught and only printed.
            messenger.send(msg);
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void sendScore (String userName, String score, String gameName) {
        // here the keys are put in bundle object.
        Bundle bundle = new Bundle();
        bundle.putString("score", score);
        bundle.putString("gameName", gameName);
        // The user name reaches the service only inside this hash, never as its own bundle key.
        String hashedCode = hashedCode(userName, score, gameName);
        bundle.putString("hashedCode", hashedCode);

        Message msg = Message.obtain(null, SEND_SCORE);
        msg.replyTo = clientMessenger;
        msg.setData(bundle);

        try {
            messenger.send(msg);
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that ResponseHandler calls with the received user name; a subclass overrides it
     * to keep the name.
     */
    public void gotUserName(String userName) {

    }

    /**
     * Deterministic: equal inputs give equal decimal strings, and because the three parts are
     * simply concatenated, "ab","c" and "a","bc" hash alike.
     */
    public static String hashedCode(String userName, String score ,String gameName)
    {

    String totalString = userName + score + gameName;
        int[] asciiCode = new int[totalString.length()];

        int key0 = 184;
        int key1 = 232341;
        int key2 = 12341234;
        int key3 = 12341234;

        for (int i = 0; i< totalString.length(); i++)
        {
            // Each char is shifted by key0 and XORed with the previous entry's final value; for
            // "ab", 97+184=281 and 98+184=282, and 282^281 gives 3.
            asciiCode[i] = ((int)totalString.charAt(i)) + key0;
            if (i!=0)
                asciiCode[i] = asciiCode[i] ^ asciiCode[i-1];
        }

        for (int ii = 0;ii< 400; ii++) {
            // Indices wrap over the array length; an empty concatenation makes this a modulo by
            // zero, which throws ArithmeticException.
            int i = (ii % asciiCode.length);
            int r = ((key1 * asciiCode[i]) + ((asciiCode[i] * asciiCode[i]) * key2) + ((asciiCode[i] * asciiCode[i] * asciiCode[i]) * key3)) % asciiCode.length;
            // Int products can overflow to negatives, so r may fall in (-length, length); adding
            // ten lengths before the modulo brings it into range, e.g. length 5 and r=-3 give
            // 47%5=2.
            r = ((asciiCode.length * 10) + r) % asciiCode.length;
            int r2 = ((key1 * asciiCode[r]) + ((asciiCode[r] * asciiCode[r]) * key2) + ((asciiCode[r] * asciiCode[i] * asciiCode[i]) * key3)) % asciiCode.length;
            r2 = ((asciiCode.length * 10) + r2) % asciiCode.length;
            int h = asciiCode[r];
            asciiCode[r] = asciiCode[r2];
            asciiCode[r] = h;
        }

        for (int i = 0; i< asciiCode.length; i++)
        {
            // A second running XOR over the whole array, in place, chaining each entry to the one
            // before it.
            if (i!=0)
                asciiCode[i] = asciiCode[i] ^ asciiCode[i-1];
        }

        int ss = 0;
        for (int i = 0; i< asciiCode.length; i++)
        {
            // Entry i is weighted by (i³ mod length), so index 0 never contributes; the running
            // total is reduced modulo 777774578 at each step and returned as a decimal string.
            ss =  (ss + (asciiCode[i] * ((i * i * i) % asciiCode.length))) % 777774578  ;
        }
        return ("" + ss);
    }

}
