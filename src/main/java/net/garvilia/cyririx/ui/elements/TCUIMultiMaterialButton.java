/*
 * A rectangular button that flips a toggle state on each touch and shows one of three materials:
 * normal, pressed for toggled, or disabled. parseElement reads the rectangle and three texture
 * names, and build resolves each name to a texture and a shared "_MAT" material. applyStyle or
 * applyScriptStyle then builds one quad and keeps its render node in renderable. setToggled only
 * chooses currentMaterial, and setEnabled writes that choice to the render node, so state changes
 * reach the screen through setEnabled. onTouch hit-tests against the bottom-up position and size
 * set by onResize.
 */
package net.garvilia.cyririx.ui.elements;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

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

public class TCUIMultiMaterialButton extends UiElement {
    /**
     * pressed is set by a touch that toggled the button and blocks further ACTION_DOWN toggles
     * until ACTION_UP clears it.
     */
    public boolean enabled = true;
    public boolean pressed = false;

    public String textureName = null;
    public String clickedTextureName = null;
    public String disabledTextureName = null;
    public boolean toggled = false;

    public MeshPart buttonWidget = null;
    /**
     * Unit square with its origin at the lower-left corner, as two triangles; buildMesh scales it
     * by size and offsets it by position.
     */
    public final float vertices[] = { 0f, 1f, 0f,/* 0 left top */0f, 0f, 0f,/* 1 left bottom */1f, 1f, 0f,/* 2 right top */0f, 0f, 0f,/* 3 left bottom */1f, 0f, 0f,/* 4 right bottom */1f,
            1f, 0f /* 5 right top */ };

    public final float uvs[] = { 0f, 0f,/* 0 left top */0f, 1f,/* 1 left bottom */1f, 0f,/* 2 right top */0f, 1f,/* 3 left bottom */1f,
            1f,/* 4 right bottom */1f, 0f /* 5 right top */ };
    public final short[] indices = { 0, 1, 2, 3, 4, 5 };
    /**
     * Material for the current state: build starts it as the normal material, and setEnabled
     * copies it to renderable.
     */
    public CachedPage currentMaterial = null;

    public CachedPage normalMaterial = null;
    public CachedPage pressedMaterial = null;
    public CachedPage disabledMaterial = null;

    /**
     * Set by applyStyle or applyScriptStyle; setEnabled dereferences it, so it must not run before
     * one of them.
     */
    public RenderNode renderable = null;

    public TCUIMultiMaterialButton(String id) {
        super();
        setName(id);
    }

    /**
     * Returns the text of the first <string> element after the current event. It returns an empty
     * string if </property> closes first, if the document ends, or if the parser throws.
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



    /**
     * Interleaves position then texture coordinates for six unshared vertices. With size (200, 50)
     * and position (20, 730), vertex 0 (0, 1) becomes (20, 780). The part is also kept in
     * buttonWidget so onDetach can release it.
     */
    public boolean buildMesh(CyririxEngine engine, MeshPart part) {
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
                    builder.put(vertices[3*i] * size.x + position.x);
                    builder.put(vertices[3*i + 1] * size.y + position.y);
                    builder.put(vertices[3*i + 2]);
                } else if(usage == 4) {
                    // put uvs
                    builder.put(uvs[2*i]);
                    builder.put(uvs[2*i + 1]);
                }
            }

        }

        builder.finish();

        // Twelve bytes for six shorts in native byte order; the position is rewound after put so
        // reading starts at the first index.
        ByteBuffer tmp = ByteBuffer.allocateDirect(indices.length * 2);
        tmp.order(ByteOrder.nativeOrder());

        part.getGeometry().indexBuffer = tmp.asShortBuffer();
        part.getGeometry().indexBuffer.put(indices);
        ((Buffer) part.getGeometry().indexBuffer).position(0);

        part.getGeometry().build();

        buttonWidget = part;

        return true;
    }

    public boolean isEnabled() { return enabled; }

    /**
     * Disabling selects the disabled material; enabling calls setToggled with the stored state to
     * pick pressed or normal. The result is then set on the render node's mesh object.
     */
    public void setEnabled(boolean val) {
        enabled = val;

        if(!val) {
            currentMaterial = disabledMaterial;
        } else {
             setToggled(toggled);
        }

        renderable.getMeshObject().setMaterial(currentMaterial);
    }

    public void setToggled(boolean val) {
        // While disabled, the toggle state is frozen: neither toggled nor the material changes.
        if(!enabled) {
            return;
        }

        toggled = val;

        if(toggled) {
            currentMaterial = pressedMaterial;
        } else {
            currentMaterial = normalMaterial;
        }
    }


    /**
     * Reads properties until </widget>: geometry fills anchor and margin, and texture,
     * textureclicked and texturedisabled fill the three names. Any parser error returns false.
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

                        } else if(pname.equals("textureclicked")) {
                            clickedTextureName = readStringProperty(xpp);

                        } else if(pname.equals("texturedisabled")) {
                            disabledTextureName = readStringProperty(xpp);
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

    @Override
    public void onTouch(int inputCode, int tx, int ty) {
        float left = position.x;
        float right = position.x + size.x;
        float bottom = position.y;
        float top = position.y + size.y;

        // Left and bottom edges are inclusive, right exclusive, top inclusive. With position (20,
        // 730) and size (200, 50), x must lie in [20, 220) and y in [730, 780].
        if(inputCode == MotionEvent.ACTION_DOWN && !pressed) {
            // hit - test
            if(tx >= left && tx < right && ty >= bottom && ty <= top) {
                setToggled(!this.toggled);

                this.pressed = true;

                // Leaves the enabled state as it is, but pushes the material chosen by setToggled
                // to the render node.
                setEnabled(enabled);
            }
        } else if(inputCode == MotionEvent.ACTION_UP) {
            this.pressed = false;
        }
    }

    /**
     * Ignores the array and reports false; the materials come from build.
     */
    @Override
    public boolean setMaterials(CachedPage[] materials) {
        return false;
    }

    /**
     * Resolves textures in the order normal, clicked, disabled, loading any missing one as a
     * drawable and reusing any existing "_MAT" material. Any failure returns false at once, before
     * normalMaterial is assigned.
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

        currentMaterial = engine.getMaterialManager().findMaterial(textureName + "_MAT");

        if(currentMaterial == null) {
            currentMaterial = engine.getMaterialManager().createMaterial(textureName + "_MAT", baseProgram, u);
        }

        t = engine.getTextureCache().get(clickedTextureName);

        if(t == null) {
            t = engine.getTextureCache().loadDrawable(clickedTextureName, clickedTextureName);

            if(t == null) {
                return false;
            }
        }

        u = new TextureUnit(t,0);

        pressedMaterial = engine.getMaterialManager().findMaterial(clickedTextureName + "_MAT");

        if(pressedMaterial == null) {
            pressedMaterial = engine.getMaterialManager().createMaterial(clickedTextureName + "_MAT", baseProgram, u);
        }

        t = engine.getTextureCache().get(disabledTextureName);

        if(t == null) {
            t = engine.getTextureCache().loadDrawable(disabledTextureName, disabledTextureName);

            if(t == null) {
                return false;
            }
        }

        u = new TextureUnit(t,0);

        disabledMaterial = engine.getMaterialManager().findMaterial(disabledTextureName + "_MAT");

        if(disabledMaterial == null) {
            disabledMaterial = engine.getMaterialManager().createMaterial(disabledTextureName + "_MAT", baseProgram, u);
        }

        // The first material doubles as the normal state that setToggled(false) restores.
        normalMaterial = currentMaterial;

        return true;
    }

    /**
     * Needs build to have run for currentMaterial; the mesh copies the current position and size
     * into its vertices.
     */
    @Override
    public boolean applyStyle(CyririxEngine engine, RenderGroupNode lastAnim) {
        MeshPart part = engine.getMeshFactory().createMesh("SimpleBtn");

        buildMesh(engine, part);

        RenderNode r = engine.getRenderNodeFactory().createRenderNode(part, currentMaterial);
        lastAnim.addNode(r);
        children.add(r);
        renderable = r;
        return true;
    }

    /**
     * Like applyStyle, this also stores the node as renderable.
     */
    @Override
    public boolean applyScriptStyle(final CyririxEngine engine, final RenderQueue queue) {

        MeshPart part = engine.getMeshFactory().createMesh("SimpleBtn");

        buildMesh(engine, part);

        RenderNode r = engine.getRenderNodeFactory().createRenderNode(part, currentMaterial);
        // Nodes go to the render queue rather than to a group node.
        queue.add(r);
        children.add(r);
        renderable = r;
        return true;
    }

    @Override
    public void onDetach(CyririxEngine engine) {

        if(buttonWidget != null) {
            buttonWidget.release();
        }
    }

    /**
     * Anchor (0, 0), margin (64, 32), both scales 1.5 and height 600 give size (96, 48) and
     * position (0, 552), because 600 - (0 + 48) = 552.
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
