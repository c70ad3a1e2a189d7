/*
 * Stores a ray as start and end points plus a unit direction from start to end. The setters store
 * copies, and only computeDirection updates the direction, so callers that change start or end
 * must call it afterwards; the no-argument constructor leaves all three fields null.
 */
package app.geometry;

import com.badlogic.gdx.math.Vector3;

public class Ray {

    public Vector3 start = null;
    public Vector3 direction = null;
    public Vector3 end = null;

    public Ray() {
    }

    public Vector3 getEnd() {
        return end;
    }

    public Vector3 getEndPosition() {
        return end;
    }

    public Vector3 getStart() {
        return start;
    }

    public void setEnd(final Vector3 end) {
        this.end = end.cpy();
    }

    public void setStart(final Vector3 start) {
        this.start = start.cpy();
    }

    public void copyTo(final Ray ray) {
        ray.setStart(this.getStart().cpy());
        ray.setEnd(this.getEndPosition().cpy());
        ray.computeDirection();
    }

    public void computeDirection() {
        this.direction = this.end.cpy().sub(this.start).nor();
    }

    public Ray(final Vector3 start, final Vector3 endPosition) {
        setStart(start);
        setEnd(endPosition.cpy());
        computeDirection();
    }

}
