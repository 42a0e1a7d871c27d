/*
 * Runs queued jobs one at a time on a background thread that starts when the manager is
 * constructed. Jobs pass through a shared bounded queue, and run executes them in order. A
 * RuntimeException from a job is logged so the loop keeps going. destory clears the shared
 * instance and queues a marker object that makes run exit.
 */
package kr.co.callalin.mdev.work;

import com.callalin.platform.NXPFinalizer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class NXPJobManager extends Thread{
    /**
     * Static, so every manager shares this queue; with two slots, put blocks while two items,
     * counting the stop marker, are waiting.
     */
    private static BlockingQueue<Object> queue = new ArrayBlockingQueue(2);
    private static volatile NXPJobManager instance = null;
    private volatile boolean suppend = false;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    public interface NXPWorkJob{
        void exec();
    }

    public interface NXPJobManagerKiller{}

    public NXPJobManager(){
        if(!isAlive()) {
            start();
        }
    }

    public static NXPJobManager getInstance(){
        if(instance == null){
            synchronized (NXPJobManager.class) {
                if(instance == null){
                    instance = new NXPJobManager();
                }
            }
        }

        return instance;
    }

    public void deQueue(NXPWorkJob job){
        queue.remove(job);
    }

    public void destory(){
        synchronized (NXPJobManager.class) {
            // Clears the shared instance only when it is this one, so a newer manager already
            // created through getInstance is kept.
            if (instance == this) {
                instance = null;
            }
        }
        try {
            // The marker goes through the same queue, so jobs queued ahead of it still run before
            // the thread stops.
            queue.put(new NXPJobManagerKiller(){});
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void enQueue(NXPWorkJob job){
        try {
            queue.put(job);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finalize() {
        destory();
    }

    public void resumed() {
        suppend = false;
    }

    @Override
    public void run() {
        while(true) {
            // While suspended, the loop spins without taking from the queue, so queued jobs wait
            // until resumed is called.
            if (suppend) {
                continue;
            }

            try {
                Object o = queue.take();
                if(o instanceof NXPJobManagerKiller){
                    break;
                } else {
                    try {
                        ((NXPWorkJob) o).exec();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void suspended() {
        suppend = true;
    }
}
