/*
 * Runs queued Event objects one after another on its own thread. addEvent appends under a lock and
 * signals the thread, and run takes events in order and calls execute on each. An Event stays in
 * the processing state until next() or interrupt() moves it on, which its await() waits for. A
 * worker made with once set ends as soon as the queue is empty; otherwise it waits for more events
 * and ends only when an executed event reports that it was interrupted.
 */
package com.evvofen.modules.utils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class Worker extends Thread {
    final private boolean once;
    final private ConcurrentLinkedQueue<Event> queue;
    final private ReentrantLock lock;
    final private Condition condition;

    public Worker(boolean once) {
        this.once = once;
        queue = new ConcurrentLinkedQueue<>();
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }

    public void addEvent(Event e) {
        lock.lock();
        queue.add(e);
        condition.signal();
        lock.unlock();
    }

    @Override
    public void run() {
        Event e;
        while (true) {
            lock.lock();
            // The empty check and the wait happen under the same lock that addEvent holds while
            // adding and signalling, so a signal cannot fall between the check and the wait.
            if (queue.isEmpty()) {
                if (once) {
                    lock.unlock();
                    return;
                }
                try {
                    condition.await();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            e = queue.poll();
            lock.unlock();
            // A spurious or interrupted wake-up finds the queue still empty and poll returns null,
            // so the loop goes back to waiting.
            if (e == null) {
                continue;
            }
            e.execute();
            // An interrupted event stops the whole worker, and events still queued are never run.
            if (e.isInterrupted()) {
                return;
            }
        }
    }

    public static class Event implements Runnable {
        protected static final int STATE_INTERRUPTED = -1;
        protected static final int STATE_NOT_START = 0;
        protected static final int STATE_PROCESSING = 1;
        protected static final int STATE_NEXT = 2;

        public Error error;
        private int state;

        private final ReentrantLock lock;
        private final Condition condition;

        public Event() {
            state = STATE_NOT_START;
            lock = new ReentrantLock();
            condition = lock.newCondition();
        }

        public void execute() {
            state = STATE_PROCESSING;
            run();
        }

        public void next() {
            state = STATE_NEXT;
            done();
        }

        /**
         * Blocks until next() or interrupt() has been called, which may also happen before await()
         * starts.
         */
        protected void await() {
            if (!lock.isHeldByCurrentThread()) {
                lock.lock();
            }
            try {
                // Looping on the state absorbs spurious wake-ups. A thread interrupt ends the wait
                // early without changing the state.
                while (state == STATE_PROCESSING) {
                    condition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }

        protected boolean isInterrupted() {
            return state == STATE_INTERRUPTED;
        }

        protected void interrupt() {
            interrupt(null);
        }

        protected void interrupt(Error error) {
            this.error = error;
            state = STATE_INTERRUPTED;
            done();
        }

        protected void done() {
            if (!lock.isHeldByCurrentThread()) {
                lock.lock();
            }
            condition.signal();
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            next();
        }
    }
}
