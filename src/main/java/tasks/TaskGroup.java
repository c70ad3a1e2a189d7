/*
 * Task that updates all its children together each step and finishes only when every child has.
 */
package tasks;

import java.util.ArrayList;

/**
 * Tasks run side by side; the group is done when all of them are.
 */
public class TaskGroup extends Task {
    public ArrayList<Task> tasks = new ArrayList<Task>();

    public TaskGroup() {
        // The group's own duration is 0, because completion comes from its children.
        super(10, 0f);
    }

    public void add(Task task) {
        tasks.add(task);
    }

    /**
     * Stores the track on the task, so the owner can tell which property each child drives.
     */
    public void addToTrack(Task task, int track) {
        task.setTrack(track);
        tasks.add(task);
    }

    public int size() {
        return tasks.size();
    }

    public Task get(int index) {
        return tasks.get(index);
    }

    @Override
    public void update(float dt) {
        started = true;
        // Starts true and is ANDed with each child's state, so an empty group is done on its first
        // update.
        done = true;
        for (Task task : tasks) {
            // Every child is updated on every call, finished ones too, whose clamped elapsed keeps
            // them done.
            task.update(dt);
            done = done && task.isDone();
        }
    }
}
