/*
 * Lays out a string as textured quads from a bitmap font and keeps the resulting mesh attached to
 * a UI render node. parseElement reads the widget's XML properties; build then resolves the font
 * through the engine's font registry (loading it from a raw resource if needed) and loads its
 * texture page as the material. applyStyle or applyScriptStyle builds the mesh and wraps it in a
 * render node, and that node is what setPosition moves. setText marks the text dirty, so
 * refreshMesh or onAttach rewrites the existing mesh. onResize maps the parsed geometry onto the
 * screen, and isHit tests touches against the laid-out text width.
 */
package net.garvilia.cyririx.ui.elements;

import app.config.CyririxEngine;

import android.content.Context;
import android.graphics.Rect;

import app.loader.BitmapFontLoader;
import app.storage.CachedPage;
import app.widget.UiElement;

import font.BitmapFont;
import font.FontKerning;
import font.Glyph;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import app.mesh.MeshPart;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.xmlpull.v1.XmlPullParser;

import app.render.RenderGroupNode;

import app.render.RenderNode;
import app.render.RenderQueue;

import app.scene.ShaderProgram;

import app.mesh.Mesh;
import app.mesh.VertexBuilder;

public class TCUIBaseText extends UiElement {
    public String text = null;
    /**
     * Name of a raw Android resource, used only by build when the font is not already in the
     * registry.
     */
    public String fontFile = null;
    /**
     * Key used to look the font up in the engine's font registry.
     */
    public String fontName = null;
    /**
     * Compared case-insensitively: "justify" centres the text on the position, "right" ends it at
     * the position, and anything else starts it there; a null value makes buildMesh and isHit
     * throw.
     */
    public String alignment = null;
    /**
     * Font texture page loaded in build; applyStyle passes it to the render node, so build must
     * run first.
     */
    public CachedPage material = null;
    public BitmapFont font = null;
    /**
     * Position handed to the first render node by setPosition; kept apart from the inherited
     * position used in the mesh and in isHit.
     */
    public Vector3 position3 = null;

    public float scaleX = 0.0f;
    public float scaleY = 0.0f;
    /**
     * Set by the mesh builders to the advance width of the last line laid out, then raised to at
     * least size.x; isHit uses it as the hit box width.
     */
    public float textWidth = 0.0f;
    public float textHeight = 0.0f;

    /**
     * Set by setText and cleared at the end of either mesh builder; refreshMesh and onAttach
     * rebuild only while it is set.
     */
    public boolean dirty = false;

    public MeshPart mesh = null;

    /**
     * Unit quad with y pointing up, written as two triangles with six separate vertices, so no
     * vertex is shared between them.
     */
    public final float[] quadVertices = {
        0.0f, 1.0f, 0.0f, // Top-left vertex (V1)
        0.0f, 0.0f, 0.0f, // Bottom-left vertex (V2)
        1.0f, 1.0f, 0.0f, // Top-right vertex (V3)
        0.0f, 0.0f, 0.0f, // Bottom-left vertex (V4)
        1.0f, 0.0f, 0.0f, // Bottom-right vertex (V5)
        1.0f, 1.0f, 0.0f  // Top-right vertex (V6)
    };

    /**
     * Texture coordinates for the same six vertices; v is 0 at the quad's top and 1 at its bottom,
     * so the top of the glyph's cell in the texture lands at the top of the quad.
     */
    public final float[] quadUvs = {
        0.0f, 0.0f, // Top-left vertex (V1)
        0.0f, 1.0f, // Bottom-left vertex (V2)
        1.0f, 0.0f, // Top-right vertex (V3)
        0.0f, 1.0f, // Bottom-left vertex (V4)
        1.0f, 1.0f, // Bottom-right vertex (V5)
        1.0f, 0.0f  // Top-right vertex (V6)
    };

    /**
     * Indices of one quad's six vertices; buildMesh repeats them for each glyph, shifted by 6 per
     * quad.
     */
    public final short[] quadIndices = {
        0, 1, 2, // First triangle
        3, 4, 5  // Second triangle
    };

    /**
     * Builds the glyph mesh into a fresh MeshPart: it registers the attributes, writes the
     * vertices, writes an index buffer, builds the geometry and keeps the part in this.mesh. font,
     * text and alignment must all be non-null before the call. Glyph metrics are divided by
     * font.getBase(), so one base height maps to size.x across and size.y down.
     */
    public boolean buildMesh(CyririxEngine engine, MeshPart mesh) {
        final float textureWidth = 1.0f / (float) font.getTextureWidth();
        final float textureHeight = 1.0f / (float) font.getTextureHeight();
        
        boolean justify = alignment.equalsIgnoreCase("justify");
        boolean right = alignment.equalsIgnoreCase("right");

        int count = text.length();
        float offset = 0.0f;
        // First pass: this adds the advance and kerning of every drawn glyph across the whole
        // text, and newlines do not reset it. The total is the width used for alignment.
        for (int i = 0; i < count; i++) {
            char character = text.charAt(i);

            if (character == '’') character = '\''; // treat right single quotation marks as apostrophes
            
            if (character != '\n') {
                // -1 marks the end of the text, so the last character has no right-hand partner in
                // the kerning lookup.
                int nextCharacter = (i < (count - 1)) ? text.charAt(i + 1) : -1;
                
                if (nextCharacter == '’') nextCharacter = '\'';

                Glyph glyph = font.getGlyph(character);
                if (glyph != null) {
                    FontKerning fontKerning = font.getKerning(character, nextCharacter);
                    float kerning = 0.0f;
                    if (fontKerning != null) 
                        kerning = (float) fontKerning.amount / (float) font.getBase();
                    // With base 32, xAdvance 16, kerning amount -2 and size.x 20, the displacement
                    // is 20*0.5 + 20*(-0.0625) = 8.75.
                    float displacement = (size.x * ((float) glyph.xAdvance / (float) font.getBase())) + (size.x * kerning);
                    
                    offset += displacement;
                }
            }
        }
        // For "justify" each vertex is shifted left by half the total width, which centres the
        // text on position.x. For "right" it is shifted by the full width, and for any other value
        // it is not shifted at all.
        if (justify) offset /= 2.0f;
        else if (!right) offset = 0.0f;

        // Registers a position attribute of type 1 with 3 floats and a texture attribute of type 4
        // with 2 floats. The switch below writes data according to these type codes.
        mesh.getGeometry().getAttributes().addAttribute(new String("V"), 1, 4, 3);    // position
        mesh.getGeometry().getAttributes().addAttribute(new String("T"), 4, 4, 2);    // texture coordinates
        // Room for six vertices per character. Newlines and characters without a glyph are counted
        // too, so this is an upper bound on what is written.
        mesh.getGeometry().getVertexBuilder().allocate(mesh.getGeometry().getAttributes().getVertexSize() * 6 * count);
        VertexBuilder vertexBuilder = mesh.getGeometry().getVertexBuilder();

        float yOffset = 0.0f;
        float xOffset = 0.0f;
        int quads = 0;
        for (int i = 0; i < count; i++) {
            char character = text.charAt(i);

            if (character == '’') character = '\'';
            
            if (character == '\n') {
                // A newline moves the pen down one line height, scaled to size.y, and back to the
                // start of the line. The alignment offset from the first pass is not recomputed
                // for the new line.
                yOffset -= ((float)font.getLineHeight() / (float)font.getBase()) * size.y;
                xOffset = 0.0f;
            } else {
                int nextCharacter = (i < (count - 1)) ? text.charAt(i + 1) : -1;
                
                if (nextCharacter == '’') nextCharacter = '\'';
                
                Glyph glyph = font.getGlyph(character);
                // A character the font lacks gets no quad and no advance, so it takes up no space.
                if (glyph == null) continue;
                
                FontKerning fontKerning = font.getKerning(character, nextCharacter);
                
                float kerning = 0.0f;
                if (fontKerning != null) 
                    kerning = (float) fontKerning.amount / (float) font.getBase();

                // Each vertex is written in the order the attributes were registered (position
                // then UV), which gives interleaved data that matches the vertex size used for the
                // allocation.
                for (int vertex = 0; vertex < 6; vertex++) {
                    for (int attr = 0; attr < mesh.getGeometry().getAttributes().getAttributeCount(); attr++) {
                        switch (mesh.getGeometry().getAttributes().getAttribute(attr).type) {
                            case 1: // position
                                final float fontWidth = ((float)glyph.width / (float)font.getBase());
                                final float fontHeight = ((float)glyph.height / (float)font.getBase());
                                final float fontCharX = ((float)glyph.xOffset / (float)font.getBase());
                                final float fontCharY = ((float)glyph.yOffset / (float)font.getBase());
                                final float fontLineHeight = ((float)font.getLineHeight() / (float)font.getBase());
                                // Space above the glyph within one base height. It is combined
                                // below with the glyph's yOffset and the line height to place the
                                // glyph's top edge relative to position.y.
                                final float actualTop = (((float)font.getBase() - (float)glyph.height) / (float)font.getBase());
                                
                                float actualY = (-(fontCharY * size.y) + yOffset);
                                
                                // Example: with size.x 20, a glyph width of 16 on base 32,
                                // position.x 100 and no offset, the quad spans x from 100 to 110
                                // before the xOffset of earlier glyphs is added.
                                vertexBuilder.put(((quadVertices[vertex * 3] * size.x * fontWidth) + position.x) + xOffset + size.x * fontCharX * fontWidth - offset);
                                vertexBuilder.put(((quadVertices[vertex * 3 + 1] * size.y * fontHeight) + position.y) + actualTop * size.y + actualY - size.y * fontLineHeight);
                                vertexBuilder.put(quadVertices[vertex * 3 + 2]);
                                break;
                            case 4: // texture coordinates
                                // UVs select the glyph's cell in the texture. With a texture width
                                // of 256, glyph.x 64 and width 16, u runs from 0.25 to 0.3125.
                                vertexBuilder.put(quadUvs[vertex * 2] * (glyph.width * textureWidth) + (glyph.x * textureWidth));
                                vertexBuilder.put(quadUvs[vertex * 2 + 1] * (glyph.height * textureHeight) + (glyph.y * textureHeight));
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Same advance as in the first pass, so the first-pass total equals the final pen
                // position of single-line text.
                xOffset += (size.x * ((float) glyph.xAdvance / (float) font.getBase())) + (size.x * kerning);

                // Overwritten for each glyph, so it ends as the pen position at the end of the
                // last line.
                textWidth = xOffset;
                quads++;
            }
        }

        vertexBuilder.finish();

        // Two bytes per short, six shorts per character. Like the vertex buffer, this is sized for
        // every character, but only the first quads*6 entries are filled.
        ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(quadIndices.length * 2 * count);
        indicesBuffer.order(ByteOrder.nativeOrder());
        mesh.getGeometry().indexBuffer = indicesBuffer.asShortBuffer();

        // one quad (two triangles) per character
        for (int i=0; i<quads; i++) {
            short[] sh = new short[quadIndices.length];
            for (int j=0; j<quadIndices.length; j++)
                sh[j] = (short)(quadIndices[j] + (quadIndices.length * i));
            mesh.getGeometry().indexBuffer.put(sh);
        }

        ((Buffer) mesh.getGeometry().indexBuffer).position(0);

        // The index buffer's position is set back to 0 just before this, so the build reads the
        // indices from the start.
        mesh.getGeometry().build();

        this.mesh = mesh;

        // Keeps the hit box at least as wide as the element's set width, even for short or empty
        // text.
        if (textWidth < size.x) textWidth = size.x;

        dirty = false;

        return true;
    }

    /**
     * position3 must exist before setPosition, because this class's setPosition writes into it.
     */
    public TCUIBaseText(String id) {
        super();

        setName(id);
        
        position3 = new Vector3(0.0f, 0.0f, 0.0f);
        setPosition(1.0f, 1.0f, 1.0f);
    }

    @Override
    public void onAttach(CyririxEngine engine) {
        if (dirty) {
            refreshMesh(engine);
        }
    }

    public Vector3 getPosition3() {
        return position3;
    }

    /**
     * @return the font
     */
    public BitmapFont getFont() {
        return font;
    }

    /**
     * @return the alignment
     */
    public String getAlignment() {
        return alignment;
    }

    /**
     * @return the fontName
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * @return the mesh
     */
    public MeshPart getMesh() {
        return mesh;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }
    
    /**
     * Reads ahead from the current parser event to the first "string" start tag and returns its
     * text. It returns an empty string if the enclosing "property" closes first, if the document
     * ends, or if the parser throws.
     */
    public final String readPropertyText(XmlPullParser xml) {
        try {
            int event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String name = xml.getName();
                        
                        // nextText leaves the parser on the string's end tag, so the caller's
                        // next() continues inside the property.
                        if (name.equals("string"))
                            return xml.nextText();
                        
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = xml.getName();
                        
                        if (name.equals("property")) return "";
                        
                        break;
                    }
                }
                
                event = xml.next();
            }
        } catch (Exception ex) { }
        
        return "";
    }
    
    /**
     * this.mesh must already be set by buildMesh through applyStyle or applyScriptStyle. Work is
     * done only when setText has marked the text dirty.
     */
    public boolean refreshMesh(CyririxEngine engine) {
        if (dirty) {
            buildMeshInPlace(engine, this.mesh);
        }
        
        return true;
    }
    
    /**
     * Same geometry as buildMesh, written into the mesh already in place, whose attributes are
     * kept. Keep both methods' geometry in step.
     */
    public boolean buildMeshInPlace(CyririxEngine engine, MeshPart mesh) {
        final float textureWidth = 1.0f / (float) font.getTextureWidth();
        final float textureHeight = 1.0f / (float) font.getTextureHeight();
        
        boolean justify = alignment.equalsIgnoreCase("justify");
        boolean right = alignment.equalsIgnoreCase("right");

        int count = text.length();
        float offset = 0.0f;
        for (int i = 0; i < count; i++) {
            char character = text.charAt(i);

            if (character == '’') character = '\''; // treat right single quotation marks as apostrophes
            
            if (character != '\n') {
                int nextCharacter = (i < (count - 1)) ? text.charAt(i + 1) : -1;
                
                if (nextCharacter == '’') nextCharacter = '\'';

                Glyph glyph = font.getGlyph(character);
                if (glyph != null) {
                    FontKerning fontKerning = font.getKerning(character, nextCharacter);
                    float kerning = 0.0f;
                    if (fontKerning != null) 
                        kerning = (float) fontKerning.amount / (float) font.getBase();
                    float displacement = (size.x * ((float) glyph.xAdvance / (float) font.getBase())) + (size.x * kerning);
                    
                    offset += displacement;
                }
            }
        }
        if (justify) offset /= 2.0f;
        else if (!right) offset = 0.0f;

        // Unlike buildMesh, this adds no attributes. The allocation relies on the vertex size of
        // the V and T attributes that buildMesh already registered on this mesh.
        mesh.getGeometry().getVertexBuilder().allocate(mesh.getGeometry().getAttributes().getVertexSize() * 6 * count);
        VertexBuilder vertexBuilder = mesh.getGeometry().getVertexBuilder();

        float yOffset = 0.0f;
        float xOffset = 0.0f;
        int quads = 0;
        for (int i = 0; i < count; i++) {
            char character = text.charAt(i);

            if (character == '’') character = '\'';
            
            if (character == '\n') {
                // Newline handling, glyph placement and indexing below repeat buildMesh exactly;
                // any change there must be made here too.
                yOffset -= ((float)font.getLineHeight() / (float)font.getBase()) * size.y;
                xOffset = 0.0f;
            } else {
                int nextCharacter = (i < (count - 1)) ? text.charAt(i + 1) : -1;
                
                if (nextCharacter == '’') nextCharacter = '\'';
                
                Glyph glyph = font.getGlyph(character);
                if (glyph == null) continue;
                
                FontKerning fontKerning = font.getKerning(character, nextCharacter);
                
                float kerning = 0.0f;
                if (fontKerning != null) 
                    kerning = (float) fontKerning.amount / (float) font.getBase();

                for (int vertex = 0; vertex < 6; vertex++) {
                    for (int attr = 0; attr < mesh.getGeometry().getAttributes().getAttributeCount(); attr++) {
                        switch (mesh.getGeometry().getAttributes().getAttribute(attr).type) {
                            case 1: // position
                                final float fontWidth = ((float)glyph.width / (float)font.getBase());
                                final float fontHeight = ((float)glyph.height / (float)font.getBase());
                                final float fontCharX = ((float)glyph.xOffset / (float)font.getBase());
                                final float fontCharY = ((float)glyph.yOffset / (float)font.getBase());
                                final float fontLineHeight = ((float)font.getLineHeight() / (float)font.getBase());
                                final float actualTop = (((float)font.getBase() - (float)glyph.height) / (float)font.getBase());
                                
                                float actualY = (-(fontCharY * size.y) + yOffset);
                                
                                vertexBuilder.put(((quadVertices[vertex * 3] * size.x * fontWidth) + position.x) + xOffset + size.x * fontCharX * fontWidth - offset);
                                vertexBuilder.put(((quadVertices[vertex * 3 + 1] * size.y * fontHeight) + position.y) + actualTop * size.y + actualY - size.y * fontLineHeight);
                                vertexBuilder.put(quadVertices[vertex * 3 + 2]);
                                break;
                            case 4: // texture coordinates
                                vertexBuilder.put(quadUvs[vertex * 2] * (glyph.width * textureWidth) + (glyph.x * textureWidth));
                                vertexBuilder.put(quadUvs[vertex * 2 + 1] * (glyph.height * textureHeight) + (glyph.y * textureHeight));
                                break;
                            default:
                                break;
                        }
                    }
                }

                xOffset += (size.x * ((float) glyph.xAdvance / (float) font.getBase())) + (size.x * kerning);

                textWidth = xOffset;
                quads++;
            }
        }

        vertexBuilder.finish();

        ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(quadIndices.length * 2 * count);
        indicesBuffer.order(ByteOrder.nativeOrder());
        mesh.getGeometry().indexBuffer = indicesBuffer.asShortBuffer();

        // one quad (two triangles) per character
        for (int i=0; i<quads; i++) {
            short[] sh = new short[quadIndices.length];
            for (int j=0; j<quadIndices.length; j++)
                sh[j] = (short)(quadIndices[j] + (quadIndices.length * i));
            mesh.getGeometry().indexBuffer.put(sh);
        }

        ((Buffer) mesh.getGeometry().indexBuffer).position(0);

        mesh.getGeometry().build();

        this.mesh = mesh;

        if (textWidth < size.x) textWidth = size.x;

        dirty = false;
        
        return true;
    }
    
    /**
     * Only the first child is moved, which is the render node added by applyStyle. Before that
     * there are no children, and only position3 changes.
     */
    public void setPosition (float x, float y, float z) {
        position3.set(x, y, z);

        if (children.size() != 0) {
            children.get(0).getActor().setPosition(position3);
        }
    }

    /**
     * Same as the float overload: it copies the vector into position3 and moves only the first
     * child node.
     */
    public void setPosition(Vector3 pos) {
        position3.set(pos);

        if (children.size() != 0) {
            children.get(0).getActor().setPosition(position3);
        }
    }

    /**
     * @param font the font to set
     */
    public void setFont(BitmapFont font) {
        this.font = font;
    }

    /**
     * @param alignment the alignment to set
     */
    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    /**
     * @param fontName the fontName to set
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
        
        // The mesh is not rebuilt here; a later refreshMesh or onAttach applies the new text.
        dirty = true;
    }

    /**
     * Reads properties until the "widget" end tag or the end of the document and returns true
     * then. Any exception from the parser or from a property makes it return false.
     */
    @Override
    public boolean parseElement(XmlPullParser xml) {
        Rect rect = new Rect();

        try {
            int event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String name = xml.getName();
                        
                        if (name.equals("property")) {
                            // getAttributeValue returns null when "name" is missing; the equals
                            // call then throws, and the method returns false.
                            String attribute = xml.getAttributeValue(null, "name");
                            
                            if (attribute.equals("geometry"))
                            {
                                parseRect(xml, rect);
                                
                                // The rectangle's left and top become the anchor, and its right
                                // and bottom become the margin. onResize later scales these into
                                // the position and size.
                                anchor.x = rect.left;
                                anchor.y = rect.top;
                                margin.x = rect.right;
                                margin.y = rect.bottom;
                            }
                            else if (attribute.equals("font"))
                                this.fontFile = readPropertyText(xml);
                            else if (attribute.equals("alignment"))
                                this.alignment = readPropertyText(xml);
                            else if (attribute.equals("fontname"))
                                this.fontName = readPropertyText(xml);
                            else if (attribute.equals("text"))
                                this.text = readPropertyText(xml);
                        }
                        
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String name = xml.getName();
                        
                        if (name.equals("widget")) return true;
                        
                        break;
                    }
                }
                
                event = xml.next();
            }
        } catch (Exception ex) { return false; }
        
        return true;
    }

    @Override
    public void onTouch(int pointerID, int x, int y) {
    }

    @Override
    public boolean setMaterials(CachedPage[] materials) {
        return true;
    }

    /**
     * Resolves the font by fontName and loads its texture page as the material. It returns false
     * if the font cannot be found either before or after loading it from the raw resource named by
     * fontFile.
     */
    @Override
    public boolean build(Context context, CyririxEngine engine, ShaderProgram shader) {
        font = engine.getFontRegistry().getFont(fontName);
        if (font != null) {
            engine.getFontRegistry().registerFont(fontName);
            
            material = engine.getMaterialManager().loadPage(shader, font.getPage());
        } else {
            BitmapFontLoader fontLoader = new BitmapFontLoader(context, engine);

            // The resource is looked up by name in the "raw" folder of the app's own package. The
            // loader is released whether the load succeeds or fails.
            if (!fontLoader.loadFont(context.getResources().getIdentifier(fontFile, "raw", context.getPackageName()))) {
                fontLoader.release();

                return false;
            }

            fontLoader.release();

            // The second lookup succeeds only if loading put the font into the registry under
            // fontName.
            font = engine.getFontRegistry().getFont(fontName);
            if (font != null) {
                engine.getFontRegistry().registerFont(fontName);

                material = engine.getMaterialManager().loadPage(shader, font.getPage());
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * The box runs down from position.y by size.y, and across by textWidth, placed according to
     * the alignment. With position.x 100 and textWidth 80, "justify" hits x from 60 to 140 and
     * "right" from 20 to 100. Only action 0 can hit.
     */
    @Override
    public boolean isHit(int action, int x, int y) {
        boolean justify = alignment.equalsIgnoreCase("justify");
        boolean right = alignment.equalsIgnoreCase("right");
        
        float left = position.x;
        float rightEdge = position.x + textWidth;
        float bottom = position.y - size.y;
        if (justify) {
            left = position.x - textWidth / 2.0f;
            rightEdge = position.x + textWidth / 2.0f;
            bottom = position.y - size.y;
            // !!! middle
        } else if (right) {
            left = position.x - textWidth;
            rightEdge = position.x;
            bottom = position.y - size.y;
        }
        
        if ((action == 0) && (x >= left) && (x < rightEdge) && (y >= bottom) && (y <= position.y))
            return true;
        
        return false;
    }

    @Override
    public boolean applyStyle(CyririxEngine engine, RenderGroupNode animation) {
        // material must already be loaded by build, or the node is created with a null material.
        MeshPart txt = engine.getMeshFactory().createMesh("SimpleTxt");
        // buildMesh also stores txt in this.mesh, which later refreshMesh calls rewrite in place.
        buildMesh(engine, txt);
        RenderNode node = engine.getRenderNodeFactory().createRenderNode(txt, material);

        animation.addNode(node);
        
        // Each call adds another node; setPosition moves only the first one in children.
        children.add(node);
        
        return true;
    }

    @Override
    public boolean applyScriptStyle(CyririxEngine engine, RenderQueue renderQueue) {
        // Same as applyStyle, except that the node goes to a render queue instead of an animation
        // group.
        MeshPart txt = engine.getMeshFactory().createMesh("SimpleTxt");
        buildMesh(engine, txt);
        RenderNode node = engine.getRenderNodeFactory().createRenderNode(txt, material);

        renderQueue.add(node);
        
        children.add(node);

        return true;
    }

    @Override
    public void onDetach(CyririxEngine engine) {
        // Releases only the mesh from the most recent build; nodes created earlier keep their own
        // MeshPart objects.
        if (mesh != null) mesh.release();
    }

    /**
     * Scales the parsed geometry by the screen ratios. The anchor gives the position and the
     * margin gives the size, and y is measured up from the bottom of the screen.
     */
    @Override
    public void onResize(int screenWidth, int screenHeight, float ratioX, float ratioY) {
        Vector2 vOffset = getAnchor();
        Vector2 vSize = getMargin();

        Vector2 tpos = new Vector2();
        Vector2 tsize = new Vector2();
        
        tsize.x = (vSize.x * ratioX);
        tsize.y = (vSize.y * ratioY);
        tpos.x = vOffset.x * ratioX;
        // Flips y: with screenHeight 1080, a top of 100 and ratioY 1.5, the position y is 1080 -
        // 150 = 930.
        tpos.y = screenHeight - (vOffset.y * ratioY);
                    
        setPosition(tpos.x, tpos.y);
        setSize(tsize.x, tsize.y);
        
        // Stored for reference; nothing in this file reads them.
        this.scaleX = ratioX;
        this.scaleY = ratioY;
    }
}
