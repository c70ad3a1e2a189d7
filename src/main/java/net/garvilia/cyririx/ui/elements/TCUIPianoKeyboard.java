/*
 * Draws a piano keyboard of whole octaves as one textured quad per key and turns touches into
 * pressed flags on the key meshes. initKeys stores the size, position, octave count and inset that
 * the rest of the class reads. A style pass then builds every mesh through buildMesh: white keys
 * first, then black keys, recording each black key's offset. onTouch depends on that order and
 * treats mesh 7 × octaveCount + a as black key a. So initKeys, setMaterials and one style pass
 * must all come before any touch.
 */
package net.garvilia.cyririx.ui.elements;

import app.config.CyririxEngine;

import android.content.Context;
import android.view.MotionEvent;

import app.widget.UiElement;

import app.scene.ShaderProgram;

import app.storage.CachedPage;

import com.badlogic.gdx.math.Vector2;

import app.mesh.MeshPart;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import app.render.RenderGroupNode;

import app.render.RenderQueue;
import app.render.RenderNode;

import app.mesh.VertexBuilder;

public class TCUIPianoKeyboard extends UiElement {
    public int keyOffset = -1;
    public int octaveCount = -1;
    public List<TCUIPianoKey> keys = null;
    public CachedPage blackKeyMaterial = null;
    public CachedPage[] whiteKeyMaterials = null;
    /**
     * White key meshes fill indices 0 to 7 × octaveCount − 1 and the black ones follow them. A
     * style pass appends meshes and nothing removes them, so this layout holds only after exactly
     * one pass.
     */
    public ArrayList<MeshPart> keyMeshes = null;
    /**
     * Left x of each black quad relative to position, stored in black mesh order.
     */
    public ArrayList<Vector2> blackKeyOffsets = null;
    /**
     * x is the width of a black key's touch band; y is the height of the black key band at the top
     * of the keyboard.
     */
    public Vector2 keyInset = null;
    public String[] whiteKeyNames = {"C", "D", "E", "F", "G", "A", "B", "C"};
    public String[] blackKeyNames = {"C#", "D#", "F#", "G#", "A#", "C#"};

    /**
     * A unit square as two triangles, scaled by size in buildMesh, so black and white keys get the
     * same quad size.
     */
    public final float[] keyVertices = {
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    /**
     * u stops at 0.5, so each key samples only the left half of its texture.
     */
    public final float[] keyTexCoords = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            0.5f, 0.0f,
            0.0f, 1.0f,
            0.5f, 1.0f,
            0.5f, 0.0f,
    };

    public final short[] keyIndices = {0, 1, 2, 3, 4, 5};
    /**
     * Selects the white material for each octave position. For example, C's value 2 picks
     * whiteKeyMaterials[2], which is materials[3] in setMaterials.
     */
    public final short[] whiteKeyMaterialIndex = {2, 1, 0, 2, 1, 1, 0, 2};
    public final short[] octaveIndices = {0, 1, 3, 4, 5, 7};
    /**
     * The zeros after E and B leave five black keys per octave, which matches the 5 × octaveCount
     * loops.
     */
    public final short[] blackKeyPattern = {1, 1, 0, 1, 1, 1, 0};

    public TCUIPianoKeyboard(String name) {
        super();

        setName(name);
        keys = new ArrayList<TCUIPianoKey>();
        keyMeshes = new ArrayList<MeshPart>();
        blackKeyOffsets = new ArrayList<Vector2>();
        keyOffset = 0;
    }

    /**
     * Writes six unshared vertices: type 1 as x, y, z and type 4 as u, v. With size.x 40,
     * position.x 100 and offset.x 80, the quad spans x 180 to 220.
     */
    public boolean buildMesh(MeshPart mesh, Vector2 offset) {
        mesh.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
        mesh.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);
        mesh.getGeometry().getVertexBuilder().allocate(mesh.getGeometry().getAttributes().getVertexSize() * keyIndices.length);
        // --- Fill the vertex buffer ---
        int a = 0;
        VertexBuilder builder = mesh.getGeometry().getVertexBuilder();

        for (a = 0; a < keyIndices.length; ++a) {
            // --- Write the vertex data for each vertex ---
            for (int attrNum = 0; attrNum < mesh.getGeometry().getAttributes().getAttributeCount(); ++attrNum) {
                int type = mesh.getGeometry().getAttributes().getAttribute(attrNum).type;

                switch (type) {
                    case 1:
                        // Position
                        builder.put(size.x
                                * keyVertices[a * 3] + offset.x
                                + position.x);
                        builder.put(size.y
                                * keyVertices[(a * 3) + 1] + offset.y
                                + position.y);
                        builder.put(keyVertices[(a * 3) + 2]);
                        break;
                    case 4:
                        // Texture coordinates.
                        builder.put(keyTexCoords[a * 2]);
                        builder.put(keyTexCoords[(a * 2) + 1]);
                        break;
                }
            }
        }

        builder.finish();

        // Index buffer
        ByteBuffer ibb = ByteBuffer.allocateDirect(keyIndices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        mesh.getGeometry().indexBuffer = ibb.asShortBuffer();
        // put advances the buffer's position, so the position is reset to 0 before build reads the
        // buffer.
        mesh.getGeometry().indexBuffer.put(keyIndices);
        ((Buffer) mesh.getGeometry().indexBuffer).position(0);

        // Set and setup the buffers.
        mesh.getGeometry().build();

        return true;
    }

    /**
     * Stores the fields that buildMesh, the style passes and onTouch read. It then refills keys
     * with 7 × octaveCount white keys (type 0) followed by 5 × octaveCount black keys (type 1);
     * two octaves give 14 whites, then 10 blacks.
     */
    public boolean initKeys(Vector2 size, Vector2 position, Vector2 inset, int octaveCount, int keyOffset) {
        keyInset = inset;
        this.octaveCount = octaveCount;
        keys.clear();
        this.keyOffset = keyOffset;
        this.size = size;
        this.position = position;

        int a = 0;

        for (a = 0; a < (7 * octaveCount); a += 1) {
            TCUIPianoKey key = new TCUIPianoKey();
            key.setNoteName(whiteKeyNames[a % 7]);
            key.setKeyType(0);
            keys.add(key);
        }

        for (a = 0; a < (5 * octaveCount); a += 1) {
            TCUIPianoKey key = new TCUIPianoKey();
            key.setNoteName(blackKeyNames[a % 5]);
            key.setKeyType(1);
            keys.add(key);
        }

        return true;
    }

    @Override
    public boolean build(Context context, CyririxEngine engine, ShaderProgram program) {
        return false;
    }

    @Override
    public boolean setMaterials(CachedPage[] materials) {
        // Needs at least four entries: [0] is used for every black key and [1] to [3] for the
        // white keys.
        blackKeyMaterial = materials[0];
        whiteKeyMaterials = new CachedPage[3];
        whiteKeyMaterials[0] = materials[1];
        whiteKeyMaterials[1] = materials[2];
        whiteKeyMaterials[2] = materials[3];

        return true;
    }

    /**
     * Requires initKeys and setMaterials to have run first. Every node is added both to the group
     * and to children.
     */
    @Override
    public boolean applyStyle(CyririxEngine engine, RenderGroupNode animation) {
        MeshPart wkm = null;
        MeshPart bkm = null;
        Vector2 offset = null;
        RenderNode node = null;

        // 1. Create the mesh and material for the white keys
        for (int x = 0; x < 7 * octaveCount; ++x) {
            offset = new Vector2(x * size.x, 0.0f);
            wkm = engine.getMeshFactory().createMesh("WhiteKeyMesh"
                    + Integer.toString(x));
            buildMesh(wkm, offset);
            node = engine.getRenderNodeFactory().createRenderNode(wkm, whiteKeyMaterials[whiteKeyMaterialIndex[x % 7]]);

            animation.addNode(node);
            keyMeshes.add(wkm);
            this.children.add(node);
        }

        // 2. Create the keys for the black keys.
        for (int x = 0; x < 7 * octaveCount; ++x) {
            if (blackKeyPattern[x % 7] == 0) {
                continue;
            }
            // Shifting by half a key centres the black quad on the border between whites x and x +
            // 1. With size.x 40, the key after C spans 20 to 60, centred on 40.
            offset = new Vector2((x * size.x) + (size.x / 2), 0.0f);
            blackKeyOffsets.add(offset);
            bkm = engine.getMeshFactory().createMesh("BlackKeyMesh"
                    + Integer.toString(x));
            buildMesh(bkm, offset);
            node = engine.getRenderNodeFactory().createRenderNode(bkm, blackKeyMaterial);

            animation.addNode(node);
            keyMeshes.add(bkm);
            this.children.add(node);
        }

        return true;
    }

    /**
     * Mirrors applyStyle but adds the nodes to a render queue. Keep the mesh order identical in
     * both, because onTouch indexes keyMeshes by that order.
     */
    @Override
    public boolean applyScriptStyle(CyririxEngine engine, RenderQueue queue) {
        MeshPart wkm = null;
        MeshPart bkm = null;
        Vector2 offset = null;
        RenderNode node = null;

        // 1. Create the mesh and material for the white keys
        for (int x = 0; x < 7 * octaveCount; ++x) {
            offset = new Vector2(x * size.x, 0.0f);
            wkm = engine.getMeshFactory().createMesh("WhiteKeyMesh"
                    + Integer.toString(x));
            buildMesh(wkm, offset);
            node = engine.getRenderNodeFactory().createRenderNode(wkm, whiteKeyMaterials[whiteKeyMaterialIndex[x % 7]]);

            queue.add(node);
            keyMeshes.add(wkm);
            this.children.add(node);
        }

        // 2. Create the keys for the black keys.
        for (int x = 0; x < 7 * octaveCount; ++x) {
            if (blackKeyPattern[x % 7] == 0) {
                continue;
            }
            offset = new Vector2((x * size.x) + (size.x / 2), 0.0f);
            blackKeyOffsets.add(offset);
            bkm = engine.getMeshFactory().createMesh("BlackKeyMesh"
                    + Integer.toString(x));
            buildMesh(bkm, offset);
            node = engine.getRenderNodeFactory().createRenderNode(bkm, blackKeyMaterial);

            queue.add(node);
            keyMeshes.add(bkm);
            this.children.add(node);
        }

        return true;
    }

    @Override
    public void onDetach(CyririxEngine engine) {
        for (int a = 0; a < keyMeshes.size(); a++) {
            (keyMeshes.get(a)).release();
        }
    }

    @Override
    public void onTouch(int action, int x, int y) {
        Vector2 origin = this.position;

        // 1. Check if the touch event occurred inside the piano keyboard area
        float right = origin.x + (size.x * 7 * octaveCount);
        float top = origin.y + size.y;

        float cX = x;
        cX -= origin.x;

        float cY = y;
        cY -= origin.y;

        // Action 1 or -1: release all keys
        if ((action == MotionEvent.ACTION_UP) || (action == -1)) {
            for (int a = 0; a < keyMeshes.size(); a++) {
                keyMeshes.get(a).params[0] = 0.0f;
            }
            return;
        }

        // Clearing all flags first means a sliding finger releases the key it has left.
        for (int a = 0; a < keyMeshes.size(); a++) {
            keyMeshes.get(a).params[0] = 0.0f;
        }

        // x equal to right is excluded so the white index cX / size.x stays below 7 × octaveCount.
        // For example, with size.x 40, cX 95 gives white key 2.
        if ((x < origin.x) || (x >= right) || (y < origin.y) || (y > top)) {
            return;
        }

        // Check whether the touch lies below the black keys
        // so as to exclude them.
        if (cY <= (size.y - keyInset.y)) {
            // WHITEKEY PRESSED
            int keyIndex = (int) (cX / size.x);
            // Set the flag for the key mesh
            keyMeshes.get(keyIndex).params[0] = 0.5f;
            return; // that's it
        }

        // BLACKKEY PRESSED
        // Check the x offsets for all black keys.
        // The black key offsets are initialized
        // in applyStyle() and applyScriptStyle().
        boolean blackPressed = false;
        // keyWidth is the truncated margin on each side of a black key's touch band. With size.x
        // 40 and keyInset.x 20 it is 10, so black key 0 at offset 20 responds to cX 30 to 50.
        int keyWidth = (int) ((size.x - keyInset.x) / 2);

        for (int a = 0; a < (5 * octaveCount); a++) {
            if ((cX >= (blackKeyOffsets.get(a).x + keyWidth))
                    && (cX <= blackKeyOffsets.get(a).x + size.x - keyWidth)) {
                blackPressed = true;
                // Set the flag in the key mesh
                keyMeshes.get((7 * octaveCount) + a).params[0] = 0.5f;
            }
        }

        // A touch inside the black band but between black keys falls through to the white key
        // below it.
        if (!blackPressed) {
            // WHITEKEY PRESSED
            int keyIndex = (int) (cX / size.x);
            // Set the flag for the key mesh
            keyMeshes.get(keyIndex).params[0] = 0.5f;
        }

        return;
    }
}
