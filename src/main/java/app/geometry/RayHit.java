/*
 * Mutable result of a ray-box test: the ray and box tested, whether they hit, and the distance
 * along the ray's unit direction. The two-argument constructor records the ray and box and starts
 * as a miss at distance 0, which intersectBox then overwrites.
 */
package app.geometry;

import geometry.BoundingBox;

public class RayHit {

    public Ray ray = null;
    public BoundingBox box = null;
    public float distance = 0.0f;
    public boolean hit = false;

    public RayHit() {
    }

    public BoundingBox getBox() {
        return this.box;
    }

    public Ray getRay() {
        return this.ray;
    }

    public float getDistance() {
        return this.distance;
    }

    public boolean isHit() {
        return this.hit;
    }

    public void setBox(final BoundingBox box) {
        this.box = box;
    }

    public void setHit(final boolean hit) {
        this.hit = hit;
    }

    public void setRay(final Ray ray) {
        this.ray = ray;
    }

    public void setDistance(final float distance) {
        this.distance = distance;
    }

    public RayHit(final Ray ray, final BoundingBox box) {
        setRay(ray);
        setBox(box);
        setHit(false);
        setDistance(0.0f);
    }
}
