/*
 * Casts rays against axis-aligned boxes and builds rays from screen positions. screenRay and
 * screenRayAt unproject a screen point at two depths through the camera to get a world-space Ray,
 * and intersectBox tests such a ray against a BoundingBox with the slab method, returning a RayHit
 * with a flag and a distance.
 */
package app.geometry;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import geometry.BoundingBox;

import app.camera.Camera;

public class Intersections {

    public static RayHit intersectBox(Ray ray, BoundingBox box) {
        final RayHit hit = new RayHit(ray, box);
        final Vector3 invDir = new Vector3();
        final Vector3 normDir = ray.direction.cpy();

        // Zero components, negative zero included, become the smallest positive float, so after
        // normalizing their inverse is positive infinity in float arithmetic.
        if (normDir.x == 0.0f) {
            normDir.x = Float.MIN_VALUE;
        }

        if (normDir.y == 0.0f) {
            normDir.y = Float.MIN_VALUE;
        }

        if (normDir.z == 0.0f) {
            normDir.z = Float.MIN_VALUE;
        }

        normDir.nor();
        invDir.x = 1.0f / normDir.x;
        invDir.y = 1.0f / normDir.y;
        invDir.z = 1.0f / normDir.z;

        final float t1 = (box.min.x - ray.start.x) * invDir.x;
        final float t2 = (box.max.x - ray.start.x) * invDir.x;
        final float t3 = (box.min.y - ray.start.y) * invDir.y;
        final float t4 = (box.max.y - ray.start.y) * invDir.y;
        final float t5 = (box.min.z - ray.start.z) * invDir.z;
        final float t6 = (box.max.z - ray.start.z) * invDir.z;
        // aMax is the latest per-axis entry distance and aMin the earliest exit distance. Example:
        // with start (0,0,0), direction (1,0,0) and a box from (2,-1,-1) to (4,1,1), t1=2 and
        // t2=4, and the y and z pairs are minus and plus infinity, so aMax=2 and aMin=4, a hit at
        // distance 2.
        final float aMax = Math.max(Math.max(Math.min(t1, t2), Math.min(t3, t4)), Math.min(t5, t6));
        final float aMin = Math.min(Math.min(Math.max(t1, t2), Math.max(t3, t4)), Math.max(t5, t6));

        // A negative exit distance means the whole box lies behind the start point.
        if (aMin < 0.0f) {
            hit.distance = aMin;
            hit.hit = false;
            return hit;
        }

        // When the latest entry comes after the earliest exit, the per-axis intervals do not
        // overlap, so the ray misses. If the start is inside the box, aMax is negative and is
        // returned as the hit distance.
        if (aMax > aMin) {
            hit.distance = aMin;
            hit.hit = false;
            return hit;
        }

        hit.distance = aMax;
        hit.hit = true;
        return hit;

    }

    public static Ray screenRay(float x, float y, Camera camera) {
        return screenRayAt(new Vector2(x, y), camera);
    }

    public static Ray screenRayAt(Vector2 screenPosition, Camera camera) {

        // The ray runs from the point unproject gives for the screen position at depth 0.0 toward
        // the point it gives at depth 1.0.
        final Vector3 s = camera.unproject(new Vector3(screenPosition.x, screenPosition.y, 0.0f));
        final Vector3 e = new Vector3(screenPosition.x, screenPosition.y, 1.0f);

        camera.unproject(e);

        return new Ray(s, e);
    }

}
