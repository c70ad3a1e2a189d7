package cursor;

import com.badlogic.gdx.math.Vector2;

import app.camera.Camera;
import app.render.SceneNode;
import tasks.MoveTask;
import tasks.Task;
import task.TaskQueue;

/**
 * Scene node that runs a queue of tasks.
 *
 */
public class UnitController extends SceneNode {
    
    public TaskQueue taskQueue = null;
    
    public UnitController () {
        this.taskQueue = new TaskQueue();
    }
    
    public void moveTo (Vector2 v) {
        // Both endpoints are copied, so later changes to v do not alter the task. The start is the
        // position at enqueue time and is refreshed when the task reaches the head of the queue.
        addTask(new MoveTask(new Vector2(getCamera().position.x, getCamera().position.y), new Vector2(v), 1.25f));
    }
    
    public void addTask (Task task) {
        this.taskQueue.add(task);
    }
    
    /**
     * The task is appended to the end of the queue first, and its index is set only after that.
     */
    public void setTrackTask (Task task, int index) {
        this.taskQueue.add(task);
        task.setTrack(index);
    }
    
    public TaskQueue getTaskQueue () { return this.taskQueue; }
    public boolean isActive () { return this.taskQueue.isActive(); }
    public boolean isDone () { return this.taskQueue.isDone(); }
    
    public void update (float dT) {
        // update all queued tasks
        taskQueue.update(dT);

        // follow the position of the current task
        if (isActive()) {
            Task task = getTaskQueue().peek();

            // type 2 is a movement task: copy its position to this node
            if (task.getKind() == 2) {
                MoveTask moveTask = (MoveTask) task;

                // Only x and y follow the task, and the node keeps its own depth.
                float z = getCamera().position.z;

                getCamera().position.set(moveTask.getPosition().x, moveTask.getPosition().y, z);
                // The position was written in place, so the transform is flagged dirty by hand.
                getTransform().setDirty(true);
            }

            // if the current task is done, pop it
            if (task.isDone()) {
                // pop completed task
                taskQueue.pop();

                // The pop may have emptied the queue, so check again before peeking.
                if (isActive()) {
                    // A queued move recorded its start when it was enqueued. Earlier tasks may
                    // have moved the node since then, so a move that has not started yet is
                    // restarted from where the node is now.
                    Task nextTask = getTaskQueue().peek();

                    // let a pending movement task start from the current position
                    if (nextTask.getKind() == 2 && !nextTask.isStarted()) {
                        ((MoveTask) nextTask).setStart(new Vector2(getCamera().position.x, getCamera().position.y));
                    }
                }
            }
        }
    }
    
    public UnitController (Camera camera) {
        super(camera);
        this.taskQueue = new TaskQueue();
    }
    
}
