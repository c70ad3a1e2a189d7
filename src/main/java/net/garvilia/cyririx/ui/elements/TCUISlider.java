/*
 * Shows a slider as a textured base rectangle plus a bar quad that animate() moves back and forth
 * across it. parseElement reads the layout and texture names from XML properties, and onResize
 * scales that layout into position, size and the bar's extent. build loads the two textures into
 * materials, and applyStyle or applyScriptStyle then creates both meshes. onResize and build must
 * come before a style pass, because the bar mesh is sized from extent and both meshes need their
 * materials. The base mesh is baked at its screen position; the bar is centred on its own origin
 * and placed each frame by its transform.
 */
package net.garvilia.cyririx.ui.elements;

import app.config.CyririxEngine;

import android.content.Context;
import android.graphics.Rect;

import app.widget.UiElement;

import app.scene.ShaderProgram;

import app.storage.CachedPage;

import com.badlogic.gdx.math.Vector2;

import gl.texture.Texture;
import gl.texture.TextureUnit;

import app.mesh.MeshPart;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

import app.render.RenderGroupNode;

import app.render.RenderQueue;
import app.render.RenderNode;

import app.mesh.VertexBuilder;

public class TCUISlider extends UiElement {
    /**
     * Texture name and material key for the base; texture2Name does the same job for the bar.
     */
    public String textureName = null;
    public String texture2Name = null;
    public CachedPage baseMaterial = null;
    public CachedPage barMaterial = null;
    /**
     * Set from the geometry2 rectangle: barStart holds its left and top, and barEnd its right and
     * bottom. onResize uses barEnd as the bar's width and height.
     */
    public Vector2 barStart = null;
    public Vector2 barEnd = null;
    public Vector2 origin = null;
    /**
     * The bar's width and height after scaling; set by onResize and read by buildBarMesh.
     */
    public Vector2 extent = null;
    public MeshPart baseMesh = null;
    public MeshPart barMesh = null;
    public boolean horizontal = false;
    /**
     * The bar's displacement from the base centre along the slider axis. animate() keeps it within
     * plus or minus half the base length.
     */
    public float offset = 0.0F;
    /**
     * Added to offset on each animate() call; its sign flips at each end of travel.
     */
    public float step = 1.0F;

    public final float[] baseVertices = {
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };

    /**
     * Centred on the origin, unlike baseVertices, so scaling by extent keeps the bar centred and
     * its transform only needs to translate.
     */
    public final float[] barVertices = {
            -0.5f, 0.5f, 0.0f,
            -0.5f, -0.5f, 0.0f,
            0.5f, 0.5f, 0.0f,
            -0.5f, -0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
            0.5f, 0.5f, 0.0f,
    };

    public final float[] texCoords = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    public final short[] indices = {0, 1, 2, 3, 4, 5};

    public TCUISlider(String name) {
        super();
        setName(name);
        offset = 0.0F;
        step = 1.0F;
    }

    /**
     * Scans forward from the parser's current event and returns the text of the first string
     * element. It returns an empty string if a property end tag comes first, the document ends, or
     * parsing throws. parseElement also uses it to read the direction value.
     */
    private String readTextureName(XmlPullParser parser) {
        String textureName = "";

        try {

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ((parser.getName()).equals("string")) {
                            textureName = parser.nextText();
                            return textureName;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ((parser.getName()).equals("property")) {
                            return textureName;
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception x) {
        }
        return textureName;
    }

    /**
     * Writes six vertices at size × vertex + position, so the base is placed in screen space
     * inside the mesh itself. For example, size (200, 20) at position (50, 300) spans x 50 to 250
     * and y 300 to 320. Needs onResize to have set size and position first.
     */
    public boolean buildBaseMesh(CyririxEngine engine, MeshPart mesh) {
        mesh.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
        mesh.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);
        mesh.getGeometry().getVertexBuilder().allocate(mesh.getGeometry().getAttributes().getVertexSize() * indices.length);
        // --- Fill the vertex buffer ---
        int a = 0;
        VertexBuilder builder = mesh.getGeometry().getVertexBuilder();

        for (a = 0; a < indices.length; ++a) {
            // --- Write the vertex data for each vertex ---
            for (int attrNum = 0; attrNum < mesh.getGeometry().getAttributes().getAttributeCount(); ++attrNum) {
                int type = mesh.getGeometry().getAttributes().getAttribute(attrNum).type;

                switch (type) {
                    case 1:
                        // Position
                        builder.put(
                                size.x * baseVertices[a * 3] + position.x);
                        builder.put(
                                size.y * baseVertices[(a * 3) + 1] + position.y);
                        builder.put(baseVertices[(a * 3) + 2]);
                        break;
                    case 4:
                        // Texture coordinates.
                        builder.put(texCoords[a * 2]);
                        builder.put(texCoords[(a * 2) + 1]);
                        break;
                }
            }
        }

        builder.finish();

        // Index buffer
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        mesh.getGeometry().indexBuffer = ibb.asShortBuffer();
        mesh.getGeometry().indexBuffer.put(indices);
        ((Buffer) mesh.getGeometry().indexBuffer).position(0);

        // Set and setup the buffers.
        mesh.getGeometry().build();

        return true;
    }

    /**
     * Works like buildBaseMesh but scales the centred quad by extent alone, without adding
     * position. Extent (30, 40) gives x −15 to 15 and y −20 to 20 around the mesh origin. extent
     * must already have been set by onResize.
     */
    public boolean buildBarMesh(CyririxEngine engine, MeshPart mesh) {
        mesh.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);
        mesh.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);
        mesh.getGeometry().getVertexBuilder().allocate(mesh.getGeometry().getAttributes().getVertexSize() * indices.length);
        // --- Fill the vertex buffer ---
        int a = 0;
        VertexBuilder builder = mesh.getGeometry().getVertexBuilder();

        for (a = 0; a < indices.length; ++a) {
            // --- Write the vertex data for each vertex ---
            for (int attrNum = 0; attrNum < mesh.getGeometry().getAttributes().getAttributeCount(); ++attrNum) {
                int type = mesh.getGeometry().getAttributes().getAttribute(attrNum).type;

                switch (type) {
                    case 1:
                        // Position
                        builder.put(
                                extent.x * barVertices[a * 3]);
                        builder.put(
                                extent.y * barVertices[(a * 3) + 1]);
                        builder.put(barVertices[(a * 3) + 2]);
                        break;
                    case 4:
                        // Texture coordinates.
                        builder.put(texCoords[a * 2]);
                        builder.put(texCoords[(a * 2) + 1]);
                        break;
                }
            }
        }

        builder.finish();

        // Index buffer
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        mesh.getGeometry().indexBuffer = ibb.asShortBuffer();
        mesh.getGeometry().indexBuffer.put(indices);
        ((Buffer) mesh.getGeometry().indexBuffer).position(0);

        // Set and setup the buffers.
        mesh.getGeometry().build();

        return true;
    }

    /**
     * Rebuilds barMesh.transform from identity on every call, so translations never accumulate. It
     * then places the bar at the base centre, shifted by offset along the chosen axis.
     */
    public void animate() {
        // Move the bar back and forth along the slider
        // -> clear the matrix
        barMesh.transform.idt();
        float offsetLimit = 0.0F;

        if (!horizontal) {
            barMesh.transform.translate(position.x + (size.x / 2.0F),
                    position.y + offset + (size.y / 2.0F), 0.0F);
        } else {
            barMesh.transform.translate(position.x + offset + (size.x / 2.0F),
                    position.y + (size.y / 2.0F), 0.0F);
        }

        // Handle offset and limits
        offset += step;
        // Half the base length along the slider axis: the height when vertical, or the width when
        // horizontal.
        offsetLimit = size.y / 2;

        if (horizontal) {
            offsetLimit = size.x / 2;
        }

        // offset advances after the translate, so each new value shows one frame later. With
        // size.y 100 and step 1, the limit is 50: offset 51 is clamped to 50 and step becomes −1,
        // so the bar bounces between −50 and 50.
        if (offset > offsetLimit) {
            offset = offsetLimit;
            step *= -1.0F;
        }

        if (offset < -offsetLimit) {
            offset = -offsetLimit;
            step *= -1.0F;
        }
    }

    /**
     * Reads property children until the closing widget tag. geometry sets anchor to the
     * rectangle's left/top and margin to its right/bottom, which onResize scales into position and
     * size. texture, texture2 and direction each read a string child, and geometry2 fills barStart
     * and barEnd. Any exception returns false, including a property with no name attribute, since
     * getAttributeValue then returns null.
     */
    @Override
    public boolean parseElement(XmlPullParser parser) {
        Rect rect = new Rect();

        try {

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();

                        if (name.equals("property")) {
                            String pname = parser.getAttributeValue(null, "name");
                            // Try to interpret the name.
                            if (pname.equals("geometry")) {
                                parseRect(parser, rect);
                                anchor.x = rect.left;
                                anchor.y = rect.top;
                                margin.x = rect.right;
                                margin.y = rect.bottom;
                            } else if (pname.equals("texture")) {
                                textureName = readTextureName(parser);
                            } else if (pname.equals("texture2")) {
                                texture2Name = readTextureName(parser);
                            } else if (pname.equals("direction")) {
                                String dirName = readTextureName(parser);

                                // Any other value, including the empty string from a failed read,
                                // produces a vertical slider.
                                if (dirName.equals("horizontal")) {
                                    horizontal = true;
                                } else {
                                    horizontal = false;
                                }
                            } else if (pname.equals("geometry2")) {
                                parseRect(parser, rect);
                                barStart = new Vector2(0.0f, 0.0f);
                                barEnd = new Vector2(0.0f, 0.0f);
                                barStart.x = rect.left;
                                barStart.y = rect.top;
                                barEnd.x = rect.right;
                                barEnd.y = rect.bottom;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ((parser.getName()).equals("widget")) {
                            return true;
                        }
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception x) {
            // after handling the exception return false
            return false;
        }

        return true;
    }

    /**
     * The materials come from build instead, so the array passed in is ignored.
     */
    @Override
    public boolean setMaterials(CachedPage[] materials) {
        return true;
    }

    /**
     * Finds or loads each texture by name, then finds or creates a material named after it with a
     * _MAT suffix: first for textureName, then for texture2Name. Returns false if a texture can be
     * neither found nor loaded. If only the second texture fails, baseMaterial is reset to null,
     * so a false result never leaves it set by this call.
     */
    @Override
    public boolean build(Context context, CyririxEngine engine, ShaderProgram program) {
        Texture texture = engine.getTextureCache().get(textureName);

        if (texture == null) {
            texture = engine.getTextureCache().loadDrawable(textureName, textureName);

            if (texture == null) {
                return false;
            }
        }

        TextureUnit unit = new TextureUnit(texture, 0);
        // An existing material for the same texture is reused rather than created again.
        baseMaterial = engine.getMaterialManager().findMaterial(textureName + "_MAT");

        if (baseMaterial == null) {
            baseMaterial = engine.getMaterialManager().createMaterial(textureName + "_MAT", program, unit);
        }

        texture = engine.getTextureCache().get(texture2Name);

        if (texture == null) {
            texture = engine.getTextureCache().loadDrawable(texture2Name, texture2Name);

            if (texture == null) {
                baseMaterial = null;
                return false;
            }
        }

        unit = new TextureUnit(texture, 0);
        barMaterial = engine.getMaterialManager().findMaterial(texture2Name + "_MAT");

        if (barMaterial == null) {
            barMaterial = engine.getMaterialManager().createMaterial(texture2Name + "_MAT", program, unit);
        }

        return true;
    }

    /**
     * Builds the base mesh and then the bar mesh, and adds both nodes to the group and to
     * children. It also moves the bar to the base centre so it is placed before the first
     * animate() call. Requires build and onResize to have run first.
     */
    @Override
    public boolean applyStyle(CyririxEngine engine, RenderGroupNode animation) {
        RenderNode baseNode = null;
        RenderNode barNode = null;
        MeshPart bmesh = engine.getMeshFactory().createMesh("SimpleSliderBase");

        buildBaseMesh(engine, bmesh);
        baseMesh = bmesh;
        baseNode = engine.getRenderNodeFactory().createRenderNode(bmesh, baseMaterial);

        animation.addNode(baseNode);

        // Create the bar mesh
        bmesh = engine.getMeshFactory().createMesh("SimpleSliderBar");
        buildBarMesh(engine, bmesh);
        barMesh = bmesh; // for easy access to the mesh to be animated each frame
        barNode = engine.getRenderNodeFactory().createRenderNode(bmesh, barMaterial);

        animation.addNode(barNode);
        // Move the bar to the centre of the slider base
        barMesh.transform.translate(position.x + (size.x / 2.0F), position.y + (size.y / 2.0F), 0.0F);

        this.children.add(baseNode);
        this.children.add(barNode);
        return true;
    }

    /**
     * Same as applyStyle, but adds the nodes to a render queue; keep the two methods in step.
     */
    @Override
    public boolean applyScriptStyle(CyririxEngine engine, RenderQueue queue) {
        RenderNode baseNode = null;
        RenderNode barNode = null;
        MeshPart bmesh = engine.getMeshFactory().createMesh("SimpleSliderBase");

        buildBaseMesh(engine, bmesh);
        baseMesh = bmesh;
        baseNode = engine.getRenderNodeFactory().createRenderNode(bmesh, baseMaterial);

        queue.add(baseNode);

        // Create the bar mesh
        bmesh = engine.getMeshFactory().createMesh("SimpleSliderBar");
        buildBarMesh(engine, bmesh);
        barMesh = bmesh; // for easy access to the mesh to be animated each frame
        barNode = engine.getRenderNodeFactory().createRenderNode(bmesh, barMaterial);

        queue.add(barNode);
        // Move the bar to the centre of the slider base
        barMesh.transform.translate(position.x + (size.x / 2.0F), position.y + (size.y / 2.0F), 0.0F);

        this.children.add(baseNode);
        this.children.add(barNode);
        return true;
    }

    /**
     * The null checks cover a detach that happens before any style pass has created the meshes.
     */
    @Override
    public void onDetach(CyririxEngine engine) {
        if (baseMesh != null) {
            baseMesh.release();
        }
        if (barMesh != null) {
            barMesh.release();
        }
    }

    /**
     * Scales the parsed layout to the new viewport: margin becomes size, anchor becomes position,
     * and the geometry2 values become the bar's extent and origin. barStart and barEnd are read
     * without a null check, so a geometry2 property must have been parsed.
     */
    @Override
    public void onResize(int newViewportWidth, int newViewportHeight, float scaleWidth, float scaleHeight) {
        Vector2 anchor = this.getAnchor();
        Vector2 margin = this.getMargin();
        Vector2 pos = new Vector2();
        Vector2 dim = new Vector2();

        // Recalculate the position and the dimensions
        dim.x = (margin.x * scaleWidth);
        dim.y = (margin.y * scaleHeight);
        pos.x = (anchor.x * scaleWidth);
        // Moves from the layout's top-down y to a bottom-up origin. Example: viewport height 800,
        // anchor.y 100, scaleHeight 1 and dim.y 50 give pos.y = 650.
        pos.y = (newViewportHeight - (anchor.y * scaleHeight + dim.y));
        setPosition(pos.x, pos.y);
        setSize(dim.x, dim.y);

        // Recalculate the slider dimensions
        float barWidth = barEnd.x * scaleWidth;
        float barHeight = barEnd.y * scaleHeight;
        float startX = barStart.x * scaleWidth;
        float startY = barStart.y * scaleHeight;
        dim.x = barWidth;
        dim.y = barHeight;
        pos.x = startX;
        pos.y = startY + barHeight;
        // Set
        origin = new Vector2(0, 0);
        extent = new Vector2(0, 0);
        origin.x = pos.x;
        origin.y = pos.y;
        extent.x = dim.x;
        extent.y = dim.y;
    }
}
