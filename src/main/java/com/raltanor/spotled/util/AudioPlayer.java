/*
 * Queues histogram frames built from incoming audio bytes and sends them one at a time, on a
 * single worker thread, to the LED held by the application context. add enqueues a frame and
 * submits the worker only when none has been started since construction or the last clear.
 * stop(true) empties the queue and makes the worker exit, while stop(false) and clear can submit
 * it again. The flags are volatile because callers and the worker read and write them from
 * different threads.
 */
package com.raltanor.spotled.util;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.LED;
import com.raltanor.spotled.cmd.object.HistogramObject;
import com.raltanor.spotled.cmd.object.ObjectFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayer {
    private final Queue<HistogramObject> dataList = new ConcurrentLinkedDeque<>();
    /**
     * One thread, so a second submitted loop waits until the running one returns.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(1);
    private volatile boolean isStop = false;
    private volatile boolean isStart = false;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AudioPlayer INSTANCE;

    public static AudioPlayer getInstance() {
        if (INSTANCE == null) {
            synchronized (AudioPlayer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AudioPlayer();
                }
            }
        }
        return INSTANCE;
    }

    public void add(byte[] data) {
        // While stopped, new data is dropped and anything still queued is discarded.
        if (isStop) {
            dataList.clear();
            return;
        }
        HistogramObject object = ObjectFactory.newHistogramObject(Utils.getHistogramData(data));
        dataList.add(object);
        isStop = false;
        if (!isStart) {
            isStart = true;
            start();
        }
    }

    public void clear() {
        dataList.clear();
        if (isStop) {
            isStop = false;
            start();
        }
        isStart = false;
    }

    public void stop(boolean isStop) {
        this.isStop = isStop;
        if (isStop) {
            dataList.clear();
        } else {
            start();
        }
    }

    public void stop() {
        this.isStop = true;
    }

    public void start() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // isEnd is refreshed from isStop only after a frame is sent; an empty poll loops
                // again without rechecking it.
                boolean isEnd = isStop;
                while (true) {
                    if (!isEnd) {
                        try {
                            HistogramObject object = dataList.poll();
                            if (object == null) {
                                continue;
                            }
                            if (!isStop) {
                                LED led = ApplicationContext.getInstance().getLed();
                                // Without an available LED the player stops itself, which clears
                                // the queue, and the worker ends.
                                if (!Utils.isLEDAvailable() || led == null) {
                                    stop(true);
                                    break;
                                }
                                led.setDataObject(object);
                                isEnd = isStop;
                                continue;
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show("Error Message = " + e.getMessage());
                            stop(true);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        });
    }
}
