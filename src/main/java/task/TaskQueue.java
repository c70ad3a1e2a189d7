/*
 * FIFO of tasks where only the head advances; the owner must pop the head once it is done.
 */
package task;

import java.util.ArrayDeque;

import tasks.Task;

/**
 * Runs tasks one after another: update advances only the task at the head.
 */
public class TaskQueue {
    public ArrayDeque<Task> tasks = new ArrayDeque<Task>();

    public void add(Task task) {
        tasks.add(task);
    }

    public void update(float dt) {
        if (!tasks.isEmpty()) {
            // A finished head is not removed here, so it keeps receiving updates until pop() is
            // called.
            tasks.peek().update(dt);
        }
    }

    public Task peek() {
        return tasks.peek();
    }

    public Task pop() {
        // Returns null on an empty queue instead of throwing.
        return tasks.poll();
    }

    public boolean isActive() {
        return !tasks.isEmpty();
    }

    public boolean isDone() {
        return tasks.isEmpty();
    }
}
