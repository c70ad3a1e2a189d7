/*
 * Draws a knob widget as two textured quads: a fixed base that fills the element's rectangle, and
 * a bar centered on it that spin swings back and forth. parseElement reads the rectangle and two
 * texture names from layout XML. build turns each texture name into a material, shared under the
 * name plus "_MAT". applyStyle or applyScriptStyle then builds both meshes and hands their render
 * nodes to a group or a queue. The base mesh bakes position and size into its vertices, while the
 * bar mesh stays centered on the origin and is placed through its transform.
 */
package net.garvilia.cyririx.ui.elements;

import android.content.Context;
import android.graphics.Rect;

import app.render.RenderGroupNode;
import app.config.CyririxEngine;
import app.render.RenderNode;
import app.render.RenderQueue;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.widget.UiElement;

import com.badlogic.gdx.math.Vector2;

import app.mesh.MeshPart;
import app.mesh.VertexBuilder;
import gl.texture.Texture;
import gl.texture.TextureUnit;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

public class TCUIKnob extends UiElement {
    /**
     * Texture for the base quad; also the texture cache key and, with "_MAT" appended, the
     * material name; secondTextureName plays the same role for the bar.
     */
    public String textureName = null;
    public String secondTextureName = null;

    public CachedPage material = null;
    public CachedPage secondMaterial = null;

    /**
     * Set by applyStyle or applyScriptStyle; onDetach releases whichever of the two meshes exists.
     */
    public MeshPart baseWidget = null;
    public MeshPart barWidget = null;

    /**
     * Unit square as two triangles (x, y, z per vertex) with its origin at the lower-left corner;
     * buildBaseMesh scales it by size and offsets it by position.
     */
    public final float[] baseVertices = { 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f };
    /**
     * Two floats per vertex for the six vertices; v is 0 where y is 1, so texture rows run
     * top-down on screen.
     */
    public final float uvs[] = { 0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 0f };
    /**
     * Sequential indices: no vertex is shared, and each triangle uses its own three.
     */
    public final short[] indices = { 0, 1, 2, 3, 4, 5 };

    /**
     * Bar rotation passed to the transform by spin, held within -140 to 140; angleStep is added on
     * each spin and flips sign at either limit.
     */
    public float angle;
    public float angleStep;
    /**
     * Centered on the origin so that rotating the transform turns the bar about the knob's middle,
     * not about a corner.
     */
    public final float barVertices[] = { -0.5f, 0.5f, 0f,/* 0 left top */-0.5f, -0.5f, 0f,/* 1 left bottom */
            0.5f, 0.5f, 0f,/* 2 right top */-0.5f, -0.5f, 0f,/* 3 left bottom */0.5f, -0.5f, 0f,/* 4 right bottom */
            0.5f,
            0.5f, 0f /* 5 right top */ };

    public TCUIKnob(String id) {
        super();
        setName(id);

        angle = 0f;
        angleStep = 1f;

    }

    /**
     * Walks forward from the parser's current event and returns the text of the first <string>
     * element. It returns an empty string if </property> closes first, if the document ends, or if
     * the parser throws, because the exception is swallowed here.
     */
    private String readStringProperty(XmlPullParser xpp) {

        String data = "";

        try {
            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if(name.equals("string")) {
                        data = xpp.nextText();
                        
                        return data;
                    }
                } else if(eventType == XmlPullParser.END_TAG) {

                    String name = xpp.getName();
                    if(name.equals("property")) {
                        return data;
                    }


                }

                eventType = xpp.next();
            }
        } catch(Exception e) {
        }


        return data;

    }



    public boolean buildBaseMesh(CyririxEngine engine, MeshPart part) {
        // Position (type 1, three floats) is declared before texture coordinates (type 4, two
        // floats); the loop below writes each vertex's floats in the order the attributes are
        // listed.
        part.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);

        part.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);

        // Room for exactly six vertices, one per entry of baseVertices.
        part.getGeometry().getVertexBuilder()
                .allocate(part.getGeometry().getAttributes().getVertexSize() * 6);

        VertexBuilder builder = part.getGeometry().getVertexBuilder();

        int max = 6;

        // Interleaves each vertex. With size (100, 50) and position (20, 730), vertex 0 (0, 1)
        // becomes (20, 780) and vertex 4 (1, 0) becomes (120, 730).
        for(int i = 0; i < max; ++i) {

            for(int j = 0; j < part.getGeometry().getAttributes().getAttributeCount(); ++j) {
                int usage = part.getGeometry().getAttributes().getAttribute(j).type;


            if(usage == 1) {
                    // put pos
                    builder.put(baseVertices[3*i] * size.x + position.x);
                    builder.put(baseVertices[3*i + 1] * size.y + position.y);
                    builder.put(baseVertices[3*i + 2]);
                } else if(usage == 4) {
                    // put uvs
                    builder.put(uvs[2*i]);
                    builder.put(uvs[2*i + 1]);
                }
            }

        }

        builder.finish();

        // Six 16-bit indices take 12 bytes, held in a direct buffer in native byte order.
        ByteBuffer tmp = ByteBuffer.allocateDirect(indices.length * 2);
        tmp.order(ByteOrder.nativeOrder());

        part.getGeometry().indexBuffer = tmp.asShortBuffer();
        // put leaves the buffer position at the end, so it is rewound to 0; otherwise reading
        // would start past the last index.
        part.getGeometry().indexBuffer.put(indices);
        ((Buffer) part.getGeometry().indexBuffer).position(0);

        part.getGeometry().build();

        return true;
    }

    /**
     * Same layout as buildBaseMesh, but positions are only scaled, not offset. With size (100, 50)
     * the quad spans -50..50 by -25..25 around the origin, and the transform moves it to the knob
     * center.
     */
    public boolean buildBarMesh(CyririxEngine engine, MeshPart part) {
        part.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);

        part.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);

        part.getGeometry().getVertexBuilder()
                .allocate(part.getGeometry().getAttributes().getVertexSize() * 6);

        VertexBuilder builder = part.getGeometry().getVertexBuilder();

        int max = 6;

        for(int i = 0; i < max; ++i) {

            for(int j = 0; j < part.getGeometry().getAttributes().getAttributeCount(); ++j) {
                int usage = part.getGeometry().getAttributes().getAttribute(j).type;


                if(usage == 1) {
                    // put pos
                    builder.put(barVertices[3*i] * size.x);
                    builder.put(barVertices[3*i + 1] * size.y);
                    builder.put(barVertices[3*i + 2]);
                } else if(usage == 4) {
                    // put uvs
                    builder.put(uvs[2*i]);
                    builder.put(uvs[2*i + 1]);
                }
            }

        }

        builder.finish();

        ByteBuffer tmp = ByteBuffer.allocateDirect(indices.length * 2);
        tmp.order(ByteOrder.nativeOrder());

        part.getGeometry().indexBuffer = tmp.asShortBuffer();
        part.getGeometry().indexBuffer.put(indices);
        ((Buffer) part.getGeometry().indexBuffer).position(0);

        part.getGeometry().build();

        return true;
    }


    /**
     * Resets the bar transform on every call so rotations don't pile up, and barWidget must
     * already exist. The angle drawn is the one before this call's step: at 139.5 with step 1 it
     * draws 139.5 and moves to 140.5, which is clamped to 140 with step -1. The next call then
     * draws 140 and moves back to 139.
     */
    public void spin() {
        barWidget.transform.idt();
        barWidget.transform.translate(position.x + size.x / 2.0f, position.y + size.y / 2.0f, 0.0f);
        barWidget.transform.rotate(0f, 0f, 1f, angle);
        angle += angleStep;

        if(angle > 140.0f) { angle = 140.0f; angleStep *= -1.0f; }
        if(angle < -140.0f) { angle = -140.0f; angleStep *= -1.0f; }
    }




    /**
     * Reads properties until </widget>. The geometry rectangle's left and top become the anchor,
     * and its right and bottom the margin, which onResize uses as origin and size. A property
     * without a name attribute throws, which, like any parser error, returns false.
     */
    @Override
    public boolean parseElement(XmlPullParser xpp) {
        Rect r1 = new Rect();

        try {
            int eventType = xpp.getEventType();


            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if(name.equals("property")) {

                        String pname = xpp.getAttributeValue(null, "name");

                        if(pname.equals("geometry")) {
                            parseRect(xpp, r1);
                            anchor.x = r1.left;
                            anchor.y = r1.top;
                            margin.x = r1.right;
                            margin.y = r1.bottom;

                        } else if(pname.equals("texture")) {

                            textureName = readStringProperty(xpp);

                        } else if(pname.equals("texture2")) {
                            secondTextureName = readStringProperty(xpp);

                        }

                    }

                } else if(eventType == XmlPullParser.END_TAG) {

                    String name = xpp.getName();
                    if(name.equals("widget")) {
                        return true;
                    }


                }

                eventType = xpp.next();
            }

        } catch(Exception e) {
            return false;
        }


        return true;
    }


    /**
     * Ignores the array and reports success; the materials come from build.
     */
    @Override
    public boolean setMaterials(CachedPage[] materials) {
        return true;
    }

    /**
     * Must follow parseElement, which supplies both texture names. A missing texture is loaded as
     * a drawable under its own name, and an existing "_MAT" material is reused, so knobs with the
     * same texture share one. The method returns false if either texture can't be loaded.
     */
    @Override
    public boolean build(Context context, CyririxEngine engine, ShaderProgram baseProgram) {

        Texture t = engine.getTextureCache().get(textureName);

        if(t == null) {
            t = engine.getTextureCache().loadDrawable(textureName, textureName);

            if(t == null) {
                return false;
            }
        }

        TextureUnit u = new TextureUnit(t,0);

        material = engine.getMaterialManager().findMaterial(textureName + "_MAT");

        if(material == null) {
            material = engine.getMaterialManager().createMaterial(textureName + "_MAT", baseProgram, u);
        }

        t = engine.getTextureCache().get(secondTextureName);

        if(t == null) {
            t = engine.getTextureCache().loadDrawable(secondTextureName, secondTextureName);

            if(t == null) {
                // When the bar texture fails, the already resolved base material is dropped too,
                // leaving both materials null.
                material = null;
                return false;
            }
        }

        u = new TextureUnit(t,0);

        secondMaterial = engine.getMaterialManager().findMaterial(secondTextureName + "_MAT");

        if(secondMaterial == null) {
            secondMaterial = engine.getMaterialManager().createMaterial(secondTextureName + "_MAT", baseProgram, u);
        }

        return true;
    }

    /**
     * Needs a successful build, since both render nodes take its materials. Position and size must
     * also be set first, as the base mesh copies them into its vertices. The base node is added
     * before the bar node, both to the group and to children.
     */
    @Override
    public boolean applyStyle(CyririxEngine engine, RenderGroupNode lastAnim) {

        MeshPart basePart = engine.getMeshFactory().createMesh("SimpleVUBase");
        buildBaseMesh(engine, basePart);
        baseWidget = basePart;

        RenderNode r = engine.getRenderNodeFactory().createRenderNode(basePart, material);

        lastAnim.addNode(r);


        MeshPart part = engine.getMeshFactory().createMesh("SimpleVUBar");
        buildBarMesh(engine, part);
        barWidget = part;

        RenderNode r2 = engine.getRenderNodeFactory().createRenderNode(part, secondMaterial);
        lastAnim.addNode(r2);


        // Puts the bar at the knob center with zero rotation until spin takes over.
        barWidget.transform.translate(this.position.x + this.size.x / 2.0f, this.position.y + this.size.y / 2.0f, 0.0f);
        barWidget.transform.rotate(0f, 0f, 1f, 0f);
        children.add(r);
        children.add(r2);
        return true;
    }

    /**
     * Same steps as applyStyle, except the two nodes go into a render queue instead of a group
     * node.
     */
    @Override
    public boolean applyScriptStyle(CyririxEngine engine, final RenderQueue queue) {
        MeshPart basePart = engine.getMeshFactory().createMesh("SimpleVUBase");
        buildBaseMesh(engine, basePart);
        baseWidget = basePart;

        RenderNode r = engine.getRenderNodeFactory().createRenderNode(basePart, material);

        queue.add(r);

        MeshPart part = engine.getMeshFactory().createMesh("SimpleVUBar");
        buildBarMesh(engine, part);
        barWidget = part;

        RenderNode r2 = engine.getRenderNodeFactory().createRenderNode(part, secondMaterial);
        queue.add(r2);

        barWidget.transform.translate(this.position.x + this.size.x / 2.0f, this.position.y + this.size.y / 2.0f, 0.0f);
        barWidget.transform.rotate(0f, 0f, 1f, 0f);
        children.add(r);
        children.add(r2);
        return true;
    }

    @Override
    public void onDetach(CyririxEngine engine) {
        if(baseWidget != null) {
            baseWidget.release();
        }

        if(barWidget != null) {
            barWidget.release();
        }
    }

    /**
     * Scales the XML rectangle and flips y to a bottom-up origin. Anchor (10, 20), margin (100,
     * 50), scales 2 and 1 and height 800 give size (200, 50) and position (20, 730), since 800 -
     * (20 + 50) = 730.
     */
    @Override
    public void onResize(int width, int height, float wScale, float hScale) {
       Vector2 calcPosition;
       Vector2 calcSize;
       Vector2 mUiPos = getAnchor();
       Vector2 mUiSize = getMargin();

       calcPosition = new Vector2();
       calcSize = new Vector2();

       calcSize.x = mUiSize.x * wScale;
       calcSize.y = mUiSize.y * hScale;

       calcPosition.x = mUiPos.x * wScale;
       calcPosition.y = height - (mUiPos.y * hScale + calcSize.y);

       setPosition(calcPosition.x, calcPosition.y);
       setSize(calcSize.x, calcSize.y);
    }

}
