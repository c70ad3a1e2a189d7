/*
 * Sets up a render group with one scene renderer and sends all drawing through it. The constructor
 * empties the inherited children list and adds a single GlSceneRenderer. renderChildren then
 * passes each child of the given node to the renderer at index 0 and returns true.
 */
package app.render;

import app.config.CyririxEngine;
import app.render2.RenderGroup;

import javax.microedition.khronos.opengles.GL10;

//---------------------------------------------------------------------------------------
// GlRendererGroup().
//---------------------------------------------------------------------------------------
public class GlRendererGroup extends RenderGroup
{
    //-----------------------------------------------------------------------------------
    // GlRendererGroup().
    //-----------------------------------------------------------------------------------
    public GlRendererGroup()
    {
        // The inherited list is emptied before the scene renderer is added, so the renderer lands
        // at index 0, the only index renderChildren reads.
        super();

        // Clear members.
        children.clear();

        // Create children.
        children.add( new GlSceneRenderer() );
    }

    //-----------------------------------------------------------------------------------
    // renderChildren().
    //-----------------------------------------------------------------------------------
    @Override
    public boolean renderChildren( GL10 g, CyririxEngine v, RenderGroupNode n )
    {
        for (int i = 0; i < n.getChildCount(); ++i)
        {
            // Only index 0 is read, so every child of the node goes to the same renderer however
            // many renderers the list holds.
            children.get( 0 ).draw( g, v, n.getChild( i ) );
        }

        return true;
    }
}
