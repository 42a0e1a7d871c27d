package com.callalin.nexonanalyticssdk.thread;

/**
 * Base class of the SDK's own threads; each one carries a name that tells it apart in traces.
 */
public class NxDefaultThread extends Thread {

    /**
     * Every constructor takes a name, so no SDK thread gets a default name.
     */
    public NxDefaultThread(String name) {
        super(name);
    }

    public NxDefaultThread(Runnable target, String name) {
        super(target, name);
    }
}
