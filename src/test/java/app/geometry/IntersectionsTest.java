/*
 * Checks picking and bounds: rays from Intersections.screenRay on a GameCamera are tested against
 * 2-unit boxes made by box, and BoundingBox.include is run over three GeometryData kinds that
 * share one large vertex set. Each test builds its own camera and geometry, so nothing carries
 * over between tests.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import java.nio.ShortBuffer;

import org.junit.Test;

import app.camera.GameCamera;
import app.graphics.buffer.IndexBuffer;
import app.graphics.buffer.VertexBuffer;
import app.mesh.ArrayMesh;
import app.mesh.Asset;
import app.mesh.GeometryData;
import app.mesh.MeshGroup;
import app.mesh.MeshPart;
import geometry.BoundingBox;

/**
 * Picking: a ray through the screen from the camera hits a box in front of it at the distance of
 * its near face, and misses a box off to the side or behind the start.
 */
public class IntersectionsTest {

    /**
     * Builds an axis-aligned cube of side 2 centred on (x, y, z) by extending an empty box with
     * two opposite corners; box(0, 0, 0) spans -1 to 1 on each axis.
     */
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
        // 29 is 30 - 1: from the camera's z of 30 to the box's near face at z 1.
        assertEquals(29f, hit.getDistance(), 1e-3f);

        // The box at x 10 spans x 9 to 11, away from the centre ray at x 0, so the same ray misses
        // it.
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
        // The start at z 10 is past the box's far side at z 1, and both vectors point toward
        // larger z, so the box lies only behind the start.
        Ray ray = new Ray(new Vector3(0f, 0f, 10f), new Vector3(0f, 0f, 20f));
        assertFalse(Intersections.intersectBox(ray, box(0f, 0f, 0f)).isHit());
    }

    /**
     * A box around a mesh of 32769 vertices, whose last index reads as a negative short, holds
     * that last vertex, for an asset, a mesh part and a group of it.
     */
    @Test
    public void boxIncludesVerticesPastIndex32767() {
        // All vertices but the last sit at the origin, so box.max can only become (5, 6, 7) if
        // vertex 32768 is read.
        float[] corners = new float[32769 * 3];
        corners[32768 * 3] = 5f;
        corners[32768 * 3 + 1] = 6f;
        corners[32768 * 3 + 2] = 7f;
        // (short) 32768 wraps to -32768, so the last vertex is reached only if the index is read
        // as unsigned.
        short[] triangle = { 0, 1, (short) 32768 };

        Asset asset = new Asset();
        VertexBuffer vertices = new VertexBuffer();
        vertices.loadWithThree(corners);
        asset.buffers.add(vertices);
        asset.indexBuffer = new IndexBuffer();
        asset.indexBuffer.copyShorts(triangle);

        MeshPart part = new MeshPart();
        part.setMesh(new ArrayMesh("big"));
        part.getGeometry().getAttributes().addAttribute("V", 1, 4, 3);
        part.getGeometry().getVertexBuilder().allocate(corners.length * 4);
        for (float f : corners) {
            part.getGeometry().getVertexBuilder().put(f);
        }
        part.getGeometry().getVertexBuilder().finish();
        // The part wraps the same shorts, so it meets the same negative index as the asset.
        part.getGeometry().indexBuffer = ShortBuffer.wrap(triangle);
        MeshGroup group = new MeshGroup();
        group.addPart(part);

        // Each kind gets a fresh box, and each must reach the last vertex; box.min is not checked.
        for (GeometryData geometry : new GeometryData[] { asset, part, group }) {
            BoundingBox box = new BoundingBox();
            box.include(geometry);
            assertEquals(new Vector3(5f, 6f, 7f), box.max);
        }
    }
}
