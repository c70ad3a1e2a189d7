/*
 * A playing card drawn through a SpriteAnimator mesh: its type and number form its identity, used
 * by code, equals and hashCode. Movement methods queue tasks on the actor: MoveTasks, LerpTasks on
 * numbered tracks, or TaskGroups that combine both. Every frame, update advances the sprite pulse
 * and the queue, then copies the head task's current value into the actor's x, y or z, or into the
 * sprite's rotation, z-rotation or scale. When a task finishes, update pops it and moves the start
 * of the next unstarted move to where the card now stands. The mesh must be a SpriteAnimator,
 * since several methods cast it.
 */
package app.cards;

import com.badlogic.gdx.math.Vector2;

import tasks.LerpTask;
import tasks.MoveTask;
import tasks.Task;
import tasks.TaskGroup;
import app.render.RenderNode;

public class Player extends RenderNode {
    /**
     * Built by setTypeAndNumber and null until then.
     */
    public String code;
    /**
     * Y rotation in whole degrees; update stores the track 1 lerp value here, truncated, so 179.6
     * becomes 179. spinClockwise and resetSpin start their lerps from it.
     */
    public int rotation = 180;
    /**
     * The start angle for dropFromHeight; it stays 0 unless set from outside.
     */
    public int baseAngle = 0;
    /**
     * The current scale from track 4 lerps, written by update; the next force lerp starts from it.
     */
    public float power = 0.0f;
    public Vector2 target = null;
    public Vector2 position = null;
    public Vector2 velocity = null;
    public boolean active = false;
    public float spin = 0.0f;
    /**
     * number and type stay -1 until setTypeAndNumber, and equals and hashCode compare only these
     * two fields.
     */
    public int number = -1;
    public int type = -1;

    public Player() {
        this.position = new Vector2(0.0f, 0.0f);
        this.velocity = new Vector2(0.0f, 0.0f);
    }

    public static int mapFrameIndex(int number) {
        // 0 gives 11, 2 gives 10, 9 gives 4, 8 gives 3, 7 gives 2, and every other number gives 0.
        return number == 0 ? 11 : number == 2 ? 10 : number == 9 ? 4 : number == 8 ? 3 : number == 7 ? 2 : 0;
    }

    /**
     * 0 gives 310, 2 gives 200, 9 gives 10, 8 gives 9 and 7 gives 8; any other number comes back
     * unchanged, so 5 stays 5.
     */
    public static int remapNumber(int number) {
        if (number == 0) return 310;
        if (number == 2) return 200;
        if (number == 9) return 10;
        if (number == 8) return 9;
        return number == 7 ? 8 : number;
    }

    public void startAnimation() {
        ((SpriteAnimator) this.mesh).startAnimation();
    }

    /**
     * Track 4 lerp from the current power to force over 0.25. update copies each step into the
     * sprite scale and into power.
     */
    public void addSpeedEffect(float force) {
        getActor().setTrackTask(new LerpTask(this.power, force, 0.25f), 4);
    }

    /**
     * Track 2 lerp starting at 0. update writes it to the actor's z, as setDepth does.
     */
    public void addVerticalEffect(float depth) {
        getActor().setTrackTask(new LerpTask(0.0f, depth, 0.0f), 2);
    }

    public void setDepth(float depth) {
        getActor().getTransform().values[2] = depth;
    }

    public void stopAnimation() {
        ((SpriteAnimator) this.mesh).stopAnimation();
    }

    public void update(float delta) {
        ((SpriteAnimator) this.mesh).animate(delta);
        // The queue advances before its head is read, so the values copied below are the ones for
        // this frame.
        getActor().getTaskQueue().update(delta);
        // The head task is read only while the actor reports active.
        if (getActor().isActive()) {
            Task current = getActor().getTaskQueue().peek();
            // Kind 2 moves set x and y. Kind 1 lerps are sent by track: 1 to the y rotation, 2 to
            // z, 3 to the z rotation and 4 to the scale. Kind 10 groups are handled below.
            if (current.getKind() == 2) {
                MoveTask moveTask = (MoveTask) current;
                getActor().getTransform().values[0] = moveTask.getPosition().x;
                getActor().getTransform().values[1] = moveTask.getPosition().y;
            } else if (current.getKind() == 1) {
                if (current.getTrack() == 1) {
                    LerpTask lerpTask = (LerpTask) current;
                    getSprite().setRotation(lerpTask.getValue());
                    this.rotation = (int) lerpTask.getValue();
                } else if (current.getTrack() == 2) {
                    LerpTask lerpTask = (LerpTask) current;
                    getActor().getTransform().values[2] = lerpTask.getValue();
                } else if (current.getTrack() == 3) {
                    LerpTask lerpTask = (LerpTask) current;
                    getSprite().setZRotation(lerpTask.getValue());
                } else if (current.getTrack() == 4) {
                    LerpTask lerpTask = (LerpTask) current;
                    getSprite().setScale(lerpTask.getValue());
                    this.power = lerpTask.getValue();
                }
            } else if (current.getKind() == 10) {
                TaskGroup taskGroup = (TaskGroup) current;
                // Inside a group only moves and track 4 lerps are applied; lerps on other tracks
                // in a group change nothing here.
                for (int i = 0; i < taskGroup.size(); i++) {
                    Task subTask = taskGroup.get(i);
                    if (subTask.getKind() == 2) {
                        MoveTask moveTask = (MoveTask) subTask;
                        getActor().getTransform().values[0] = moveTask.getPosition().x;
                        getActor().getTransform().values[1] = moveTask.getPosition().y;
                    } else if (subTask.getKind() == 1 && subTask.getTrack() == 4) {
                        LerpTask lerpTask = (LerpTask) subTask;
                        getSprite().setScale(lerpTask.getValue());
                        this.power = lerpTask.getValue();
                    }
                }
            }
            // The start of the next move is reset because moveTo and the other move methods record
            // the start position when they are called. For example, call moveTo(A) and then
            // moveTo(B) together: the second move's start is the position before A, and this step
            // changes it to A's end, so the card does not jump back.
            if (current.isDone()) {
                getActor().getTaskQueue().pop();
                if (getActor().isActive()) {
                    Task next = getActor().getTaskQueue().peek();
                    if (next.getKind() == 2 && !next.isStarted()) {
                        ((MoveTask) next).setStart(new Vector2(getActor().getTransform().values[0], getActor().getTransform().values[1]));
                        // A single MoveTask head cannot also be a group, so the group check is
                        // skipped.
                        return;
                    }
                    if (next.getKind() == 10 && !next.isStarted()) {
                        TaskGroup taskGroup = (TaskGroup) next;
                        for (int i = 0; i < taskGroup.size(); i++) {
                            Task nextSubTask = taskGroup.get(i);
                            if (nextSubTask.getKind() == 2 && !nextSubTask.isStarted()) {
                                ((MoveTask) nextSubTask).setStart(new Vector2(getActor().getTransform().values[0], getActor().getTransform().values[1]));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Type 3, number 7 gives 37. Cards that are equal by type and number always get the same
        // hash.
        return this.number + (this.type * 10);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Player)) {
            return false;
        }
        Player other = (Player) obj;
        // Only type and number are compared, so two instances in different positions or animation
        // states are still equal.
        if (this.type == other.getType() && this.number == other.getNumber()) {
            return true;
        }
        return false;
    }

    public void moveTo(Vector2 destination) {
        // Lasts 0.75; glideTo uses 0.25 and slideTo 0.5. The destination is copied into a new
        // vector, so later changes to the caller's vector do not move the card.
        getActor().addTask(new MoveTask(new Vector2(getActor().getTransform().values[0], getActor().getTransform().values[1]), new Vector2(destination), 0.75f));
    }

    public void glideTo(Vector2 destination) {
        getActor().addTask(new MoveTask(new Vector2(getActor().getTransform().values[0], getActor().getTransform().values[1]), new Vector2(destination), 0.25f));
    }

    public void glideWithForce(Vector2 destination, float force) {
        // The move and the track 4 lerp share one duration and run as one queued step. The lerp
        // starts from power as it is when queued, not when the step begins.
        TaskGroup taskGroup = new TaskGroup();
        taskGroup.add(new MoveTask(new Vector2(getActor().getTransform().values[0], getActor().getTransform().values[1]), new Vector2(destination), 0.25f));
        taskGroup.addToTrack(new LerpTask(this.power, force, 0.25f), 4);
        getActor().addTask(taskGroup);
    }

    public void slideWithForce(Vector2 destination, float force) {
        TaskGroup taskGroup = new TaskGroup();
        taskGroup.add(new MoveTask(new Vector2(getActor().getTransform().values[0], getActor().getTransform().values[1]), new Vector2(destination), 0.5f));
        taskGroup.addToTrack(new LerpTask(this.power, force, 0.5f), 4);
        getActor().addTask(taskGroup);
    }

    public void slideTo(Vector2 destination) {
        getActor().addTask(new MoveTask(new Vector2(getActor().getTransform().values[0], getActor().getTransform().values[1]), new Vector2(destination), 0.5f));
    }

    public void spinClockwise() {
        // Turns on track 1 from the current whole-degree rotation to 180 over 0.25; resetSpin
        // turns back to 0 the same way.
        getActor().setTrackTask(new LerpTask(this.rotation, 180.0f, 0.25f), 1);
    }

    public void resetSpin() {
        getActor().setTrackTask(new LerpTask(this.rotation, 0.0f, 0.25f), 1);
    }

    public String getCode() {
        return this.code;
    }

    /**
     * The lane nearest to the actor's x, so a card between lanes (for example mid-move) still
     * gets one.
     */
    public int getLaneIndex() {
        // Each threshold is the midpoint between two neighbouring lanes. With laneX of 100, 300
        // and 500, the midpoints are 200 and 400, so x 250 gives lane 1 and x 450 gives lane 2.
        if (getActor().getTransform().values[0] < (AppData.laneX[0] + AppData.laneX[1]) / 2) {
            return 0;
        }
        if (getActor().getTransform().values[0] < (AppData.laneX[1] + AppData.laneX[2]) / 2) {
            return 1;
        }
        return 2;
    }

    public int getNumber() {
        return this.number;
    }

    public int getNextNumber() {
        return this.number + 1;
    }

    public int getType() {
        return this.type;
    }

    public int getRemappedNumber() {
        int i = this.number;
        if (i == 0) {
            return 310;
        }
        if (i == 2) {
            return 200;
        }
        if (i == 9) {
            return 10;
        }
        if (i == 8) {
            return 9;
        }
        return i == 7 ? 8 : i;
    }

    public SpriteAnimator getSprite() {
        return (SpriteAnimator) this.mesh;
    }

    public void dropDown() {
        // Track 3 lerps reach the sprite's z rotation through update: dropDown turns from -90 to
        // 0, and dropFromHeight from baseAngle to -90.
        getActor().setTrackTask(new LerpTask(-90.0f, 0.0f, 0.25f), 3);
    }

    public void dropFromHeight() {
        getActor().setTrackTask(new LerpTask(this.baseAngle, -90.0f, 0.25f), 3);
    }

    /**
     * lane must be a valid index into AppData.laneX, or the array access throws.
     */
    public void setLane(int lane) {
        getActor().getTransform().values[0] = AppData.laneX[lane];
    }

    public void setTypeAndNumber(int type, int number) {
        this.number = number;
        this.type = type;
        // The code is one letter for type 0 to 3 followed by the number, so type 2 with number 7
        // gives "f7". Any other type gets no letter, so type 5 with number 3 gives "3".
        this.code = "";
        if (this.type == 0) {
            this.code += "c";
        }
        if (this.type == 1) {
            this.code += "q";
        }
        if (this.type == 2) {
            this.code += "f";
        }
        if (this.type == 3) {
            this.code += "p";
        }
        this.code += Integer.toString(this.number);
    }
}
