/*
 * Tests Worker, which runs its added Events in order on its own thread. An event hands over to the
 * next with next() or ends the run with interrupt(), and a next() that comes before the event's
 * await() is not lost.
 */
package com.evvofen.modules.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkerTest {

    @Test
    public void runsItsStepsInOrderAndStopsAtAnInterrupt() throws InterruptedException {
        List<Integer> ran = new CopyOnWriteArrayList<>();
        Worker worker = new Worker(true);
        worker.addEvent(new Worker.Event() {
            @Override
            public void run() {
                ran.add(1);
                next();
            }
        });
        worker.addEvent(new Worker.Event() {
            @Override
            public void run() {
                ran.add(2);
                // interrupt ends the run, so event 3 never runs and the thread finishes.
                interrupt();
            }
        });
        worker.addEvent(new Worker.Event() {
            @Override
            public void run() {
                ran.add(3);
                next();
            }
        });
        worker.start();
        // join waits at most five seconds, so a worker stuck waiting fails the isAlive check
        // instead of hanging the test.
        worker.join(5000);

        assertFalse(worker.isAlive());
        assertEquals(List.of(1, 2), ran);
    }

    @Test
    public void aStepReleasedBeforeItWaitsStillGoesOn() throws InterruptedException {
        List<Integer> ran = new CopyOnWriteArrayList<>();
        Worker worker = new Worker(true);
        worker.addEvent(new Worker.Event() {
            @Override
            public void run() {
                // The work it started has already finished and called next().
                next();
                // If that early next() were lost, await would block and the worker would still be
                // alive after the join.
                await();
            }
        });
        worker.addEvent(new Worker.Event() {
            @Override
            public void run() {
                ran.add(2);
                next();
            }
        });
        worker.start();
        worker.join(5000);

        assertFalse(worker.isAlive());
        assertEquals(List.of(2), ran);
    }
}
