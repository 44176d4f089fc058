/*
 * Holds at most one pending task in a process-wide singleton slot. A PendingTask is built with
 * four string fields, prepare() stores it in the slot, and readers fetch it with getTask() until
 * clear() empties it. Each new prepare() or setTask() replaces the previous task.
 */
package com.evvofen.modules.pendingTask;

public class PendingTaskController {
    private static final String TAG = "PendingTaskController";

    public static class PendingTask {
        public String name;
        public String category;
        public String type;
        public String data;

        public PendingTask(String name, String category, String type, String data) {
            this.name = name;
            this.category = category;
            this.type = type;
            this.data = data;
        }

        public void prepare() {
            PendingTaskController.sharedInstance().setTask(this);
        }

        @Override
        public String toString() {
            return String.format("PendingTask{name='%s', category='%s', type='%s', data='%s'}", name, category, type, data);
        }
    }

    private PendingTask mTask;

    public static PendingTaskController sharedInstance() {
        return InstanceSingleton.INSTANCE;
    }

    private PendingTaskController() {}

    /**
     * The holder class is loaded on the first sharedInstance() call, so the class loader creates
     * the instance lazily and only once.
     */
    private static class InstanceSingleton {
        private static final PendingTaskController INSTANCE = new PendingTaskController();
    }

    public void setTask(PendingTask task) {
        mTask = task;
    }

    public PendingTask getTask() {
        return mTask;
    }

    public void clear() {
        mTask = null;
    }
}
