/*
 * Runs a subclass's onWakeUp on its own thread once no search request is active, first waiting on
 * the AbstractReceiver.searchLock monitor while searchRequestActive is true. Interrupting the
 * thread calls onStop, and a thread interrupted before the final check skips onWakeUp.
 */
package ads;

import com.calldorado.receivers.chain.AbstractReceiver;

public abstract class LockWaitThread extends Thread {
    private String tag;
    private String name;

    @Override
    public void interrupt() {
        super.interrupt();
        AdLog.warn(tag, "Interrupting");
        onStop();
    }

    public abstract void onWakeUp();

    public abstract void onStop();

    @Override
    public void run() {
        super.run();
        AdLog.info(tag,
                "Lock - locked=" + AbstractReceiver.searchLock.isLocked() +
                        ", holdCount=" + AbstractReceiver.searchLock.getHoldCount() +
                        ", isFair=" + AbstractReceiver.searchLock.isFair() +
                        ", heldByCurrentThread=" + AbstractReceiver.searchLock.isHeldByCurrentThread() +
                        ", queueLength=" + AbstractReceiver.searchLock.getQueueLength());
        AdLog.info(tag, "searchRequestActive=" + AbstractReceiver.searchRequestActive +
                ", isInterrupted=" + isInterrupted());
        synchronized (AbstractReceiver.searchLock) {
            AdLog.info(tag, "Synchronized with lock");
            // The flag is tested again after every wake-up, because a notify or a spurious wake-up
            // can arrive while a request is still active; wait releases the monitor while blocked
            // so other threads can enter it.
            while (AbstractReceiver.searchRequestActive && !isInterrupted()) {
                try {
                    AdLog.info(tag, "Waiting...");
                    AbstractReceiver.searchLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // wait clears the interrupt flag when it throws, so calling interrupt again
                    // sets it back, which ends the loop, skips onWakeUp and runs onStop through
                    // the override above.
                    interrupt();
                }
            }
            AdLog.info(tag, " runner() called");
            if (!isInterrupted()) {
                onWakeUp();
            }
        }
    }

    @Override
    public synchronized void start() {
        AdLog.info(tag, "Starting thread");
        super.start();
    }

    public String getLabel() {
        return name;
    }
}
