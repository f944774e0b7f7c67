package com.ralnevan.sdk.queue;

/**
 * One row of a task queue: its id, its task and the task's extras.
 */
public final class TaskRecord {

    private final int id;
    private final String task;
    private final String extra;

    /**
     * Values are stored as given, nulls included, and cannot be changed after construction.
     */
    public TaskRecord(int id, String task, String extra) {
        this.id = id;
        this.task = task;
        this.extra = extra;
    }

    public String getTask() {
        return task;
    }

    public String getExtra() {
        return extra;
    }
}
