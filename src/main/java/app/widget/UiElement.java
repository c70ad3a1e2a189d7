package app.widget;

import app.config.ObjectTag;
import app.config.CyririxEngine;
import app.scene.ShaderProgram;
import app.storage.CachedPage;

import android.content.Context;
import android.graphics.Rect;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import app.render.RenderGroupNode;
import app.render.RenderNode;
import app.render.RenderQueue;

public abstract class UiElement extends ObjectTag {
	
	//element render position (final canvas point)
	public Vector2 position;
	//alignment source point in parent element coordinates
	public Vector2 anchor;
	//alignment distance to source point
	public Vector2 margin;
	
	//width and height of element
	public Vector2 size; 
	
	//result of toLocal() coordinate transformation calls
	public Vector2 result;
	//used to compare the canvas drawing order priority
	public int depth;	
	//children list (in case if element is recursive structure)
	public ArrayList<RenderNode> children;
	
	//visibility 
	public boolean visible;
	
	/**
	 * abstract render imagery element factory
	 *
	 */
	public UiElement()
	{
		// depth stays -1 until setDepth is called.
		depth=-1; 
		result=null;
		anchor=null;
		margin=null;
		size=null;
		children=null;
		position=null;
		visible=true;
		
		// All vectors and the children list are allocated here, so the setters write into them
		// without null checks.
		result=new Vector2(0,0);
		anchor=new Vector2(0,0);
		margin=new Vector2(0,0);
		position=new Vector2(0,0);		
		size=new Vector2(0,0);	
		children=new ArrayList<RenderNode>();
		visible=true;
	}
	
	/**
	 * name the element (its tag value)
	 * @param name element name
	 */
	public void setName(String name)
	{
		setValue(name);
	}
	
	/**
	 * set margin for gui element
	 * @param mx margin in x
	 * @param my margin in y
	 */
	public void setMargin(float mx,float my)
	{
		margin.x=mx;
		margin.y=my;
	}
	
	/**
	 * set size for gui elements
	 * @param sx size in x
	 * @param sy size in y
	 */
	public void setSize(float sx,float sy)
	{
		size.x=sx;
		size.y=sy;
	}
	
	/**
	 * update visibility onto children
	 * @param vs boolean visibility state
	 */
	public void setVisible(boolean vs)
	{
		// Children are updated before the element's own flag. The loop needs a non-null children
		// list, so this cannot run after dispose.
		for(int i=0;i<children.size();i++)
			children.get(i).setVisible(vs);
		visible=vs;
	}
	
	/**
	 * initialize the element before rendering
	 * @param context android context
	 * @param engine active engine
	 * @param program shader program
	 * @return operation status
	 */
	public abstract boolean build(Context context,CyririxEngine engine, ShaderProgram program);
	
	/**
	 * called when the element is attached to the engine
	 * @param engine owner
	 */
	public void onAttach(CyririxEngine engine)
	{
		//
	}
	
	/**
	 * xml parsing hook, not handled by the base element
	 * @param parser xml interface
	 * @return parsing status
	 */
	public boolean parseElement(XmlPullParser parser)
	{
		// The base element reports every XML node as not handled.
		return false;
	}
	
    /**
     * set the element's materials
     * @param materials material array
     * @return processing result
     */
     public abstract boolean setMaterials(CachedPage[] materials);
     
     /**
      * applying action animation to object
      * @param engine owner
      * @param animation current action animation
      * @return processing result
      */
     public abstract boolean applyStyle(CyririxEngine engine,RenderGroupNode animation);
     
     /**
      * applying render queue style to object
      * @param engine owner
      * @param queue render queue
      * @return processing result
      */
     public abstract boolean applyScriptStyle(CyririxEngine engine,RenderQueue queue);
          
     /**
      * element detach callback
      * @param engine owner
      */
     public void onDetach(CyririxEngine engine)
     {
    	 //
     }
	
	/**
	 * element drop event and memory release method
	 */
	public void dispose()
	{
		if(anchor!=null)
			anchor=null;
		if(margin!=null)
			margin=null;
		
		// anchor, margin and children are nulled, so the setters and setVisible cannot be used
		// afterwards; position, size and result are kept.
		children.clear();
		children=null;
	}
	
	/**
	 * set element z-index for drawing order 
	 * @param dp z-index
	 */
	public void setDepth(int dp)
	{
		depth=dp;
	}
	
	/**
	 * converting an input touch
	 * event coordinates to
	 * local element coordinates 
	 * @param x touch event x source
	 * @param y touch event y source
	 * @return local x and y coordinates, -1 if outside
	 */
	public Vector2 toLocal(int x,int y)
	{
		// Bounds are tested with x half-open, left <= x < right, but y closed, bottom <= y <= top,
		// so a touch on the top edge counts and one on the right edge does not. Example: position
		// (100,50), size (200,100), touch (150,100) gives local (50,50).
		float left=position.x;
		float right=position.x+size.x;
		
		float bottom=position.y;
		float top=position.y+size.y;
		
		//not valid input
		result.x=-1.0f;
		result.y=-1.0f;
		
		if(x>=left && x<right)
		{
			if(y>=bottom && y<=top)
			{
					result.x=(float)x-left;
					result.y=(float)y-bottom;
			}
		}	
		
		// The same result vector is returned on every call and is also reused by toNormalized, so
		// a caller keeping a value must copy it before the next call.
		return result;
	}
	
	/**
	 * converting an input touch event coordinates
	 * to element coordinates normalized to -1.0 : 1.0
	 * @param x touch event x source
	 * @param y touch event y source
	 * @return normalized coordinates, -100 if outside
	 */
	public Vector2 toNormalized(int x,int y)
	{
		float left=position.x;
		float right=position.x+size.x;
		
		float bottom=position.y;
		float top=position.y+size.y;
		
		//not valid input
		result.x=-100; //limit value
		result.y=-100; //limit value
		
		// A miss leaves -100 in both components, far outside -1..1, so callers can tell it apart
		// from any hit.
		if(x>=left && x<right)
		{
			if(y>=bottom && y<=top)
			{
				result.x=((float)x-left);
				result.y=((float)y-bottom);
				
				//normalizing to -1.0 : 1.0
				result.x=((result.x/size.x)-0.5f)*2.0f;
				result.y=((result.y/size.y)-0.5f)*2.0f;
			}
		}	
		
		return result;
	}
	
	/**
	 * get the parsing result of rectangle object
	 * @param parser xml interface
	 * @param r rectangle output
	 * @return true when the closing property tag was reached
	 */
	public boolean parseRect(XmlPullParser parser,Rect r)
	{
		       // result is never set to true; true comes only from the early return at a closing
		       // property tag. Reaching the end of the document, a non-numeric value or any parser
		       // exception gives false, with fields read so far already written into r.
		       boolean result=false;
		       int eventType;     
		       try
		       {      	   
		            eventType=parser.getEventType(); 
		            
		            //read each input node 
					while(eventType!=XmlPullParser.END_DOCUMENT)
					{
						int v=-1;
						int iv=0;
					  switch(eventType)
					   {
					    case XmlPullParser.START_TAG:
				          
					    	// Tag names x, y, width and height select fields 0..3; any other start
					    	// tag is skipped. width and height are stored into r.right and
					    	// r.bottom as read.
					    	if(parser.getName().equals("x"))
					    		v=0;
							if(parser.getName().equals("y"))
								v=1;
							if(parser.getName().equals("width"))
								v=2;
							if(parser.getName().equals("height"))
								v=3;
									
							//not null attribute
							if(v!=-1)
							{
								String tv=parser.nextText();
								
								   iv=Integer.parseInt(tv);
								  switch(v)
								  {
								   case 0:r.left=iv;break;
								   case 1:r.top=iv;break;
								   case 2:r.right=iv;break;
								   case 3:r.bottom=iv;break;
								  }
							}
					
					    break;
					   case XmlPullParser.END_TAG:
					    if(parser.getName().equals("property"))
					      return true;
					    break;			      
					   }
					    // nextText leaves the parser on the value's end tag and this call moves
					    // past it, so that end tag is never checked against property.
					    eventType=parser.next();
					  }      
		       }
		       catch(Exception e){}
		     return result;
	}
	
	/**
	 * screen resize callback
	 * @param width screen width
	 * @param height screen height
	 * @param cw scale in x
	 * @param ch scale in y
	 */
	public void onResize(int width,int height,float cw,float ch)
	{
		
	}
	
	/**
	 * getter for renderable model depth
	 * @return z-index
	 */
	public int getDepth()
	{
		return depth;
	}
	
	/**
	 * getter for element render position
	 * @return position
	 */
	public Vector2 getPosition()
	{
		return position;
	}

	/**
	 * update element render position
	 * @param ox x position
	 * @param oy y position
	 */
	public void setPosition(float ox,float oy)
	{
		position.x=ox;
		position.y=oy;
	}
	
	/**
	 * set the parent element alignment
	 * @param ax anchor in x direction
	 * @param ay anchor in y direction
	 */
	public void setAnchor(float ax,float ay)
	{
		anchor.x=ax;
		anchor.y=ay;
	}
	
	
	/**
	 * touch event callback
	 * @param index pointer identity
	 * @param x coordinate
	 * @param y coordinate
	 */
	public void onTouch(int index,int x,int y)
	{
		
	}
	
	/**
	 * collision detection method, only pointer 0 is tested
	 * @param index pointer identity
	 * @param x coordinate
	 * @param y coordinate
	 * @return hit test result
	 */
	public boolean isHit(int index,int x,int y)
	{
		float left=position.x;
		float right=position.x+size.x;
		
		float bottom=position.y;
		float top=position.y+size.y;

		// Only pointer 0 can hit; other indices return false even inside the bounds. The bounds
		// use the same edge rule as toLocal.
		if(index==0)
		{
			if(x>=left && x<right)
			{
				if(y>=bottom && y<=top)
					return true;
			}	
		}
		
		return false;
	}
	
	/**
	 * getter for renderable model anchor position
	 * @return anchor point 
	 */
	public Vector2 getAnchor()
	{
		return anchor;
	}
	
	/**
	 * getter for renderable model margin position
	 * @return margin point
	 */
	public Vector2 getMargin()
	{
		return margin;
	}
	
	/**
	 * getter for element visibility public use
	 * @return status
	 */
	public boolean isVisible()
	{
		return visible;
	}
	
	/**
	 * getter for child element array
	 * @return elements
	 */
	public ArrayList<RenderNode> getChildren()
	{
		return children;
	}
	
	/**
	 * getter for element child
	 * @param id child index
	 * @return indexed element, null if out of range
	 */
	public RenderNode getChild(int id)
	{
		// Ids at or past the end return null instead of throwing.
		if(children.size()<=id)
			return null;
		return children.get(id);
	}
	
	/**
	 * getter for element size
	 * @return width and height
	 */
	public Vector2 getSize()
	{
		return size;
	}
}
