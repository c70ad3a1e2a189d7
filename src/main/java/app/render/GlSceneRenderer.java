/*
 * Draws a render queue with OpenGL ES 2.0. draw() stores the engine, resets the clip stack and a
 * few GL states, and passes each queue item to renderNode. renderNode recurses into nested queues,
 * applies state commands such as clear, depth, scissor, viewport, clip and depth mask, makes a
 * camera item the current camera, and draws mesh objects. Each mesh object is sent by its geometry
 * type to one of three paths: separate tagged buffers, a mesh part with its own vertex buffer, or
 * an indexed mesh split into primitive groups. Each path binds a page, matches vertex data to the
 * shader's attribute names, binds samplers, sets uniforms, draws, then disables the same
 * attributes. camera, engine and clipStack are instance state shared by these calls for the length
 * of one draw() pass.
 */
package app.render;

import android.opengl.GLES20;

import app.camera.Camera;
import app.cards.SpriteAnimator;
import app.config.CyririxEngine;
import app.geometry.PrimitiveGroup;
import app.graphics.buffer.AttributeBuffer;
import app.mesh.VertexComponent;
import app.mesh.Asset;
import app.model.Mesh;
import app.mesh.MeshPart;
import app.model.ColoredMeshObject;
import app.model.MeshObject;
import app.render.state.RenderCommand;
import app.render2.BaseRenderer;
import app.render2.RenderPass;
import app.scene.ShaderProgram;
import app.storage.CachedPage;

import gl.texture.TextureUnit;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer subsystem; basic OpenGL ES 2.0 scene renderer.
 */
public class GlSceneRenderer extends RenderPass
{
    //-----------------------------------------------------------------------------------
    // Shared fader value.
    //-----------------------------------------------------------------------------------
    static public float fade = 1f;

    //-----------------------------------------------------------------------------------
    // Constants.
    //-----------------------------------------------------------------------------------
    public final String positionAttr       = "a_Position";
    /**
     * Attribute names are looked up in whichever shader owns the page being drawn; the mesh-part
     * and indexed paths treat location -1 as an absent attribute and skip it.
     */
    public final String colorAttr          = "a_Color";
    public final String normalAttr         = "a_Normal";
    public final String mvpMatrixUniform   = "u_MVPMatrix";
    public final String offsetUniform      = "u_Offset";
    public final String localMatrixUniform = "u_LocalMatrix";
    public final String texOffsetUniform   = "u_TOffset";
    public final String screenWidthUniform = "u_ScreenW";
    public final String screenHeightUniform = "u_ScreenH";
    /**
     * The fader, highlight and color uniforms are set only in drawTextured, not in the plain or
     * indexed paths.
     */
    public final String faderUniform       = "f_Fader";
    public final String highlightUniform   = "f_Highlight";
    public final String fColorUniform= "v_FColor";
    /**
     * drawPlain compares these single-letter tags with each AttributeBuffer tag, ignoring case; a
     * buffer whose tag matches none of them keeps location -1.
     */
    public final String positionKey        = "V";
    public final String colorKey           = "C";
    public final String normalKey          = "N";
    public final String textureKey         = "T";

    //-----------------------------------------------------------------------------------
    // Members.
    //-----------------------------------------------------------------------------------
    public        Camera           camera  = null;
    /**
     * Set at the start of draw() and cleared at its end; the draw helpers read the mesh factory
     * and material manager from it, and renderNode reads the full view size from it.
     */
    public        CyririxEngine           engine      = null;
    /**
     * Created on the first draw() and cleared at the start of every draw(). While it holds any
     * entry, renderNode skips draw items, so a clip rect lying wholly outside the camera stops
     * drawing until a later clip command pops that entry.
     */
    public        Stack<Boolean>   clipStack = null;
    /**
     * Texture components take these names in the order they appear in the geometry, the first at
     * index 0, so one geometry can carry at most four texture components.
     */
    public final  String[]         textureAttrs =
            {
                    "a_Texture",
                    "a_Texture2",
                    "a_Texture3",
                    "a_Texture4"
            };

    /**
     * Indexed by the texture unit's index, which is also passed as the unit, so that value must
     * be 0 to 3.
     */
    public final String[] samplerUniforms =
            {
                    "s_Texture",
                    "s_Texture2",
                    "s_Texture3",
                    "s_Texture4"
            };

    //-----------------------------------------------------------------------------------
    // drawTextured().
    //-----------------------------------------------------------------------------------
    private void drawTextured( GL10 g, MeshObject n )
    {
        // Draws a MeshPart from its own vertex buffer, using the shader that owns the object's
        // current page. The attribute-matching loop runs twice, once to set attributes before the
        // indexed draw and once to disable them after it.
        int location;
        // textureUnit counts texture components from 1, and textureAttrs is read at textureUnit -
        // 1.
        int textureUnit = 1;

        // Grab handle to renderer.
        BaseRenderer r = engine.getMeshFactory();

        // Grab handle to submesh and shader.
        MeshPart part = (MeshPart) n.getGeometry();
        // The page's owner is the shader whose attribute locations and uniforms are used for the
        // rest of this method.
        ShaderProgram s = n.getCurrentPage().owner;

        // Bind page.
        engine.getMaterialManager().bind( n.getCurrentPage() );

        // Bind vertex buffer.
        r.bindVertexBuffer( part.getGeometry() );

        // Specify vertex pointer.
        // Component types: 1 position, 8 color, 4 texture, 2 normal.
        for (int i = 0; i < part.getGeometry().getAttributes().getAttributeCount(); ++i)
        {
            // Reset for each component, so a component of any type other than 1, 8, 4 or 2 leaves
            // location at -1 and is skipped.
            location = -1;

            VertexComponent component = part.getGeometry().getAttributes().getAttribute( i );

            if (component.type == 1)
            {
                location = s.getAttributeLocation( positionAttr );
            }
            else if (component.type == 8)
            {
                location = s.getAttributeLocation( colorAttr );
            }
            else if (component.type == 4)
            {
                // Each texture component takes the next name in turn: the first maps to a_Texture,
                // the second to a_Texture2.
                location = s.getAttributeLocation( textureAttrs[textureUnit - 1] );

                ++textureUnit;
            }
            else if (component.type == 2)
            {
                location = s.getAttributeLocation( normalAttr );
            }

            // Specify vertex attribute.
            if (location != -1)
            {
                // The whole vertex size is passed with each component, because every component is
                // read from the one vertex buffer bound above.
                r.setInstanceAttrib
                (
                        component, location, part.getGeometry().getAttributes().getVertexSize()
                );
            }
        }

        // Bind samplers.
        bindSamplers( n.getCurrentPage() );

        // Overlay uniforms.
        s.setMatrix4( mvpMatrixUniform, camera.viewProjection );   // Specify properties.
        // The offset and local matrix come from the geometry, while the view-projection comes from
        // the camera; renderNode only reaches this code once a camera item has set it.
        s.setVec3( offsetUniform, n.getGeometry().translation ); // Specify properties.
        // The geometry's params fill the two-component texture offset uniform.
        s.setVec2( texOffsetUniform, n.getGeometry().params ); // Specify properties.
        s.setMatrix4( localMatrixUniform, n.getGeometry().transform ); // Specify properties.
        // fade is static, so one value applies to every object drawn through this path by every
        // instance.
        s.setFloat( faderUniform, fade );

        // Only SpriteAnimator objects set the highlight uniform, taken from frameScale; for other
        // objects the program keeps whatever value was last set on it.
        if (n instanceof SpriteAnimator)
        {
            SpriteAnimator q = (SpriteAnimator) n;

            s.setFloat( highlightUniform, q.frameScale );
        }

        if (n instanceof ColoredMeshObject)
        {
            ColoredMeshObject o = (ColoredMeshObject) n;

            // Only the x, y and z of the color are passed, copied into a new three-element array.
            s.setVec3( fColorUniform, new float[] { o.getColor().x, o.getColor().y, o.getColor().z } );
        }

        // The draw comes after every attribute and uniform is set, since it uses the values
        // current at the call.
        r.drawIndexedBuffer( part.getGeometry() );

        // Texture attributes are counted from the first unit again.
        textureUnit = 1;

        // Disable all attributes.
        for (int i = 0; i < part.getGeometry().getAttributes().getAttributeCount(); ++i)
        {
            // This loop repeats the matching above, so the locations set before the draw are the
            // ones disabled after it, before the next object is drawn.
            location = -1;

            int id = part.getGeometry().getAttributes().getAttribute( i ).type;

            if (id == 1)
            {
                location = s.getAttributeLocation( positionAttr );
            }
            else if (id == 8)
            {
                location = s.getAttributeLocation( colorAttr );
            }
            else if (id == 4)
            {
                location = s.getAttributeLocation( textureAttrs[textureUnit - 1] );

                ++textureUnit;
            }
            else if (id == 2)
            {
                location = s.getAttributeLocation( normalAttr );
            }

            // Disable vertex attribute.
            if (location != -1)
            {
                r.disableAttrib( location );
            }
        }
    }

    //-----------------------------------------------------------------------------------
    // drawPlain().
    //-----------------------------------------------------------------------------------
    private void drawPlain( GL10 g, MeshObject n )
    {
        // Draws an Asset whose attributes come from separate tagged buffers rather than one bound
        // vertex buffer. It sets only the view-projection and offset uniforms.
        int location;
        int textureUnit = 1;

        // Grab handle to renderer.
        BaseRenderer r = engine.getMeshFactory();
        Asset m = (Asset) n.getGeometry();
        ShaderProgram s = n.getCurrentPage().owner;

        // Bind page.
        engine.getMaterialManager().bind( n.getCurrentPage() );
        // No vertex buffer stays bound while a pointer is set for each tagged buffer below.
        r.unbindVertexBuffer();

        // Specify vertex pointer.
        for (int i = 0; i < m.getBufferCount(); ++i)
        {
            location = -1;

            AttributeBuffer buffer = m.getBuffer( i );

            // Tags match without regard to case, so a buffer tagged "t" counts as a texture buffer
            // just like "T".
            if (buffer.getTag().equalsIgnoreCase( positionKey ))
            {
                location = s.getAttributeLocation( positionAttr );
            }
            else if (buffer.getTag().equalsIgnoreCase( colorKey ))
            {
                location = s.getAttributeLocation( colorAttr );
            }
            else if (buffer.getTag().equalsIgnoreCase( textureKey ))
            {
                location = s.getAttributeLocation( textureAttrs[textureUnit - 1] );

                ++textureUnit;
            }
            else if (buffer.getTag().equalsIgnoreCase( normalKey ))
            {
                location = s.getAttributeLocation( normalAttr );
            }

            // Specify vertex attribute.
            r.setAttribPointer( buffer, location );
        }

        // Bind samplers.
        bindSamplers( n.getCurrentPage() );

        // Overlay uniforms.
        s.setMatrix4( mvpMatrixUniform, camera.viewProjection );   // Specify properties.
        // The local matrix, texture offset, fader, highlight and color uniforms are not set on
        // this path.
        s.setVec3( offsetUniform, n.getGeometry().translation ); // Specify properties.

        // The Asset is drawn as a whole in one call, after its pointers and uniforms are set.
        r.drawMesh( m );

        // Texture buffers are counted from the first unit again, so each one maps to the same name
        // it got above.
        textureUnit = 1;

        // Disable all attributes.
        for (int i = 0; i < m.getBufferCount(); ++i)
        {
            location = -1;

            AttributeBuffer buffer = m.getBuffer( i );

            if (buffer.getTag().equalsIgnoreCase( positionKey ))
            {
                location = s.getAttributeLocation( positionAttr );
            }
            else if (buffer.getTag().equalsIgnoreCase( colorKey ))
            {
                location = s.getAttributeLocation( colorAttr );
            }
            else if (buffer.getTag().equalsIgnoreCase( textureKey ))
            {
                location = s.getAttributeLocation( textureAttrs[textureUnit - 1] );

                ++textureUnit;
            }
            else if (buffer.getTag().equalsIgnoreCase( normalKey ))
            {
                location = s.getAttributeLocation( normalAttr );
            }

            // The loop above passes every location to setAttribPointer, including -1, while
            // disabling is skipped for -1.
            if (location != -1)
            {
                r.disableAttrib( location );
            }
        }
    }

    //-----------------------------------------------------------------------------------
    // drawIndexed().
    //-----------------------------------------------------------------------------------
    private void drawIndexed( GL10 g, MeshObject n )
    {
        // Draws a Mesh in primitive groups. Each group chooses its own page and therefore its own
        // shader, so attributes, samplers and uniforms are set again for every group.
        int location;
        int textureUnit = 1;

        // Grab handle to renderer.
        BaseRenderer r = engine.getMeshFactory();
        Mesh m = (Mesh) n.getGeometry();
        // One buffer object is bound as both vertex and index buffer; the index binding is
        // released only after every group has been drawn.
        r.bindVertexBuffer( m.getVertexBuffer() );
        r.bindIndexBuffer( m.getVertexBuffer() );

        // Draw all buffers.
        for (int i = 0; i < m.getGroupCount(); ++i)
        {
            // Groups are drawn in index order, and each reads its page from the object's material
            // group at pg.materialIndex.
            PrimitiveGroup pg = m.getGroup( i );

            // Grab handle to shader.
            CachedPage p = n.getMaterialGroup().pages.get( pg.materialIndex );
            // A group selects its page by materialIndex, so the shader, page binding and samplers
            // can change from one group to the next.
            ShaderProgram s = p.owner;

            // Bind page.
            engine.getMaterialManager().bind( p );

            // Texture attributes are counted from the first unit again.
            textureUnit = 1;

            // Specify vertex pointer.
            // Component types: 1 position, 8 color, 4 texture, 2 normal.
            for (int j = 0; j < m.getVertexBuffer().getAttributes().getAttributeCount(); ++j)
            {
                // Reset for each component, so an unmatched type leaves location at -1 and no
                // attribute is set for it.
                location = -1;

                VertexComponent component = m.getVertexBuffer().getAttributes().getAttribute( j );

                if (component.type == 1)
                {
                    location = s.getAttributeLocation( positionAttr );
                }
                else if (component.type == 8)
                {
                    location = s.getAttributeLocation( colorAttr );
                }
                else if (component.type == 4)
                {
                    location = s.getAttributeLocation( textureAttrs[textureUnit - 1] );

                    ++textureUnit;
                }
                else if (component.type == 2)
                {
                    location = s.getAttributeLocation( normalAttr );
                }

                // Specify vertex attribute.
                if (location != -1)
                {
                    // Locations come from this group's shader, which is why the attributes are set
                    // again inside the group loop.
                    r.setInstanceAttrib
                    (
                            component, location, m.getVertexBuffer().getAttributes().getVertexSize()
                    );
                }
            }

            // Bind samplers.
            bindSamplers( p );

            // Overlay uniforms.
            s.setMatrix4( mvpMatrixUniform, camera.viewProjection );   // Specify properties.
            // These uniforms are set on each group's shader, because a uniform set on one GL
            // program does not carry over to another.
            s.setVec3( offsetUniform, n.getGeometry().translation ); // Specify properties.

            // Draw indexed mesh.
            for (int j = 0; j < pg.primitives.size(); ++j)
            {
                // Each primitive range in the group is drawn in list order with the state just
                // set; a group with no ranges draws nothing.
                r.drawRange( pg.primitives.get( j ) );
            }

            textureUnit = 1;

            // Disable all attributes.
            for (int j = 0; j < m.getVertexBuffer().getAttributes().getAttributeCount(); ++j)
            {
                // Attributes are disabled before the next group, so a location enabled for one
                // group's shader does not stay on for the next.
                location = -1;

                int id = m.getVertexBuffer().getAttributes().getAttribute( j ).type;

                if (id == 1)
                {
                    location = s.getAttributeLocation( positionAttr );
                }
                else if (id == 8)
                {
                    location = s.getAttributeLocation( colorAttr );
                }
                else if (id == 4)
                {
                    location = s.getAttributeLocation( textureAttrs[textureUnit - 1] );

                    ++textureUnit;
                }
                else if (id == 2)
                {
                    location = s.getAttributeLocation( normalAttr );
                }

                // Disable vertex attribute.
                if (location != -1)
                {
                    r.disableAttrib( location );
                }
            }
        }

        // Unbind index buffer.
        r.unbindIndexBuffer();
    }

    //-----------------------------------------------------------------------------------
    // drawNode().
    //-----------------------------------------------------------------------------------
    private void drawNode( GL10 g, MeshObject n )
    {
        // Asset kinds: 1 plain buffers, 2 mesh part, 3 indexed mesh.
        if (n.getGeometry().getType() == 1)
        {
            // A geometry type other than 1, 2 or 3 matches no branch, and the object is not drawn.
            drawPlain( g, n );
        }
        else if (n.getGeometry().getType() == 2)
        {
            drawTextured( g, n );
        }
        else if (n.getGeometry().getType() == 3)
        {
            drawIndexed( g, n );
        }
    }

    //-----------------------------------------------------------------------------------
    // bindSamplers().
    //-----------------------------------------------------------------------------------
    private void bindSamplers( CachedPage n )
    {
        // safety-checks
        if (n == null)
        {
            // Any early return leaves the shader's sampler uniforms as they were last set.
            return;
        }

        if (n.payload == null)
        {
            return;
        }

        if (n.payload.units == null)
        {
            return;
        }

        // Units are applied in list order, and each sets one sampler uniform on the page owner's
        // shader.
        for (int p = 0; p < n.payload.units.size(); ++p)
        {
            TextureUnit u = n.payload.units.get( p );
            // The unit value selects both the uniform name and the unit. For example, index 2 sets
            // "s_Texture3" to unit 2.
            n.owner.setSampler( samplerUniforms[u.index], u.index );
        }
    }

    //-----------------------------------------------------------------------------------
    // draw().
    //-----------------------------------------------------------------------------------
    @Override
    public boolean draw( GL10 g, CyririxEngine v, SceneGraph rq )
    {
        // New view.
        camera = null;
        // The engine is stored so renderNode and the draw helpers can reach it without passing it
        // down.
        engine = v;

        // The stack is made once and reused; clearing it at every draw() drops any rejected clip
        // left over from the last pass.
        if (clipStack == null)
        {
            clipStack = new Stack<Boolean>();
        }

        clipStack.clear();

        // These five states are reset at the start of every pass: culling off, depth test and
        // depth writes on, and standard alpha blending. Scissor and viewport are not reset, so
        // their state stays from the last pass until a command changes it.
        GLES20.glDisable( GLES20.GL_CULL_FACE );
        GLES20.glEnable( GLES20.GL_DEPTH_TEST );
        GLES20.glDepthMask( true );
        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
        GLES20.glEnable( GLES20.GL_BLEND );

        // Items are handled in queue order, and that order matters because camera and state
        // commands affect only the items after them.
        for (int i = 0; i < rq.getItemCount(); ++i)
        {
            renderNode( g, v, rq.getItem( i ) );
        }

        // Reset state.
        camera = null;
        // engine and the camera are valid only during draw(), so the draw helpers must not be called
        // outside it.
        engine = null;

        return true;
    }

    //-----------------------------------------------------------------------------------
    // renderNode().
    //-----------------------------------------------------------------------------------
    public void renderNode( GL10 g, CyririxEngine v, SceneItem n )
    {
        // This method expects draw() to have set engine and clipStack. A disabled queue is skipped
        // together with everything it contains.
        if (!n.isVisible())
        {
            return;
        }

        // Item types: 0 data, 1 draw, 2 camera, 3 queue.
        if (n.getType() == 3)
        {
            // The cast depends on type 3 being given only to RenderQueue items.
            RenderQueue q = ( RenderQueue ) n;

            if (!n.isVisible())
            {
                return;
            }

            // Children are rendered depth-first in order and share the camera and clip stack, so a
            // camera set inside a nested queue stays current after the queue ends.
            for (int i = 0; i < q.getItemCount(); ++i )
            {
                renderNode( g, v, q.getItem( i ) );
            }
        }
        else if (n.getType() == 0)
        {
            DataNode d = (DataNode) n;
            // Each data item carries one RenderCommand whose kind picks the GL state it changes.
            RenderCommand rc = d.getCommand();

            // Command kinds: 0 clear, 1 depth test, 2 scissor, 3 viewport, 4 clip,
            // 5 depth mask; flag 1 enables.
            if (rc.kind == 0)
            {
                // For a clear, x, y, width and height hold red, green, blue and alpha, and both
                // the color and depth buffers are cleared.
                GLES20.glClearColor( rc.x, rc.y, rc.width, rc.height );
                GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
            }
            else if (rc.kind == 1)
            {
                if (rc.flag == 1)
                {
                    GLES20.glEnable( GLES20.GL_DEPTH_TEST );
                }
                else
                {
                    GLES20.glDisable( GLES20.GL_DEPTH_TEST );
                }
            }
            else if (rc.kind == 2)
            {
                if (rc.flag == 1)
                {
                    GLES20.glEnable( GLES20.GL_SCISSOR_TEST );
                    // The scissor rectangle is taken in window pixels, each float field truncated
                    // to int.
                    GLES20.glScissor( (int) rc.x, (int) rc.y, (int) rc.width, (int) rc.height );
                }
                else
                {
                    GLES20.glDisable( GLES20.GL_SCISSOR_TEST );
                }
            }
            else if (rc.kind == 3)
            {
                if (rc.flag == 1)
                {
                    // Viewport fields are truncated from float to int in the same way as the
                    // scissor fields.
                    GLES20.glViewport( (int) rc.x, (int) rc.y, (int) rc.width, (int) rc.height );
                }
                else
                {
                    // Any flag other than 1 restores the viewport to the engine's full width and
                    // height.
                    GLES20.glViewport( 0, 0, engine.getWidth(), engine.getHeight() );
                }
            }
            else if (rc.kind == 4)
            {
                // A clip command is ignored until a camera item has been reached in this pass. Its
                // rect is in the same units as the camera position and is converted to window
                // pixels below.
                if (camera != null)
                {
                    if (rc.flag == 1)
                    {
                        // Calculate the dimension of the view and camera.
                        final float viewH = v.getHeight();
                        final float viewW = v.getWidth();
                        final float cameraH = camera.viewportHeight;
                        final float cameraW = camera.viewportWidth;
                        final float cameraY = camera.position.y;
                        final float cameraX = camera.position.x;

                        // Calculate the camera bounds box.
                        final float camRight = cameraX + (cameraW / 2);
                        // The camera box is centered on its position, for example -10 to 10 across
                        // for width 20 at x 0.
                        final float camLeft = cameraX - (cameraW / 2);
                        final float camBottomY = cameraY - (cameraH / 2);
                        final float camTopY = cameraY + (cameraH / 2);

                        // Calculate the scale factors.
                        final float yS = cameraH / viewH;
                        // yS and xS are camera units per window pixel along each axis, so dividing
                        // a camera-unit offset by them gives pixels.
                        final float xS = cameraW / viewW;

                        // Calculate the command bounds box.
                        final float inRight = rc.x + rc.width;
                        final float inLeft = rc.x;
                        final float inTopY = rc.y + rc.height;
                        final float inBottomY = rc.y;

                        // See if we can completely reject the scissor/clip rect.
                        if (inLeft > camRight || inRight < camLeft || inTopY < camBottomY || inBottomY > camTopY)
                        {
                            // A rect wholly outside the camera pushes an entry, which stops draw
                            // items until a clip command pops it; the scissor state is left as it
                            // was.
                            clipStack.push( true );
                        }
                        else
                        {
                            // Clip rect is partially inside the camera bounds.
                            float iLeft = Math.max( inLeft, camLeft ) - camLeft;
                            // The visible part of the rect is clamped to the camera box and
                            // measured from its bottom-left corner.
                            float iRight = Math.min( inRight, camRight ) - camLeft;
                            float iBottom = Math.max( inBottomY, camBottomY ) - camBottomY;
                            float iTop = Math.min( inTopY, camTopY ) - camBottomY;

                            // Calculate the viewport clip range.
                            float cLeft = iLeft / xS;
                            float cBottom  = iBottom / yS;
                            float cRight = iRight / xS;
                            // Worked example: a camera centered at (0,0), 20 by 10 units, on an
                            // 800 by 400 view, with a rect at (0,0) of size 5 by 5. This gives
                            // cLeft 400, cRight 600, cBottom 200 and cTop 400, so the scissor is
                            // (400, 200, 200, 200).
                            float cTop = iTop / yS;

                            // An in-view clip pops at most one entry, so after two rejected rects
                            // one in-view rect still leaves the stack non-empty and drawing still
                            // off.
                            if (!clipStack.empty())
                            {
                                clipStack.pop();
                            }

                            GLES20.glEnable( GLES20.GL_SCISSOR_TEST );
                            // The scissor width and height are the pixel spans cRight - cLeft and
                            // cTop - cBottom, truncated to int.
                            GLES20.glScissor( (int) cLeft, (int) cBottom, (int) ( cRight - cLeft ), (int) ( cTop - cBottom ) );
                        }
                    }
                    else
                    {
                        if (!clipStack.empty())
                        {
                            clipStack.pop();
                        }

                        // Disabling pops one entry, whether or not it came from a rejected rect,
                        // and turns the scissor test off.
                        GLES20.glDisable( GLES20.GL_SCISSOR_TEST );
                    }
                }
            }
            else if (rc.kind == 5)
            {
                if (rc.flag == 1)
                {
                    GLES20.glDepthMask( true );
                }
                else
                {
                    GLES20.glDepthMask( false );
                }
            }
        }
        else if (n.getType() == 2)
        {
            // The camera stays current for every later item in this pass, including items after
            // the queue that set it, until another camera item replaces it.
            camera = ( (SceneNode) n ).getCamera();
            // update() runs once when the camera item is reached, before any later item in the
            // pass reads the camera.
            camera.update();
        }
        else if (n.getType() == 1)
        {
            // A draw item is drawn only when a camera is set and no rejected clip is left on the
            // stack.
            if (camera != null && clipStack.empty())
            {
                // First get the MeshObject the Node is holding.
                MeshObject mObj = ( (RenderNode) n ).getMeshObject();

                // Check for culling.
                if (mObj.isVisible())
                {
                    // The mesh object's own visibility is checked here, apart from the item's
                    // visibility checked at the top.
                    drawNode( g, mObj );
                }
            }
        }
    }
}
