package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

import app.camera.GameCamera;
import geometry.BoundingBox;

/**
 * Picking: a ray through the screen from the camera hits a box in front of it at the distance of
 * its near face, and misses a box off to the side or behind the start.
 */
public class IntersectionsTest {

    static BoundingBox box(float x, float y, float z) {
        BoundingBox b = new BoundingBox();
        b.extendPoint(x - 1f, y - 1f, z - 1f);
        b.extendPoint(x + 1f, y + 1f, z + 1f);
        return b;
    }

    @Test
    public void screenRayPicksTheBoxUnderThePoint() {
        GameCamera camera = new GameCamera(20, 10);
        camera.position.set(0f, 0f, 30f);
        camera.update();

        // The centre of a 20 x 10 view.
        Ray ray = Intersections.screenRay(10f, 5f, camera);
        RayHit hit = Intersections.intersectBox(ray, box(0f, 0f, 0f));
        assertTrue(hit.isHit());
        assertEquals(29f, hit.getDistance(), 1e-3f);

        assertFalse(Intersections.intersectBox(ray, box(10f, 0f, 0f)).isHit());
    }

    @Test
    public void screenRayAwayFromTheCentrePicksTheBoxUnderThePoint() {
        GameCamera camera = new GameCamera(20, 10);
        camera.position.set(0f, 0f, 30f);
        camera.update();
        // 5 right of the centre of a 20 x 10 view: world x 5 on the orthographic camera
        assertTrue(Intersections.intersectBox(Intersections.screenRay(15f, 5f, camera), box(5f, 0f, 0f)).isHit());
    }

    @Test
    public void boxBehindTheStartIsMissed() {
        Ray ray = new Ray(new Vector3(0f, 0f, 10f), new Vector3(0f, 0f, 20f));
        assertFalse(Intersections.intersectBox(ray, box(0f, 0f, 0f)).isHit());
    }
}
