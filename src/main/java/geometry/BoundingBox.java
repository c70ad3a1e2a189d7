package geometry;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import app.graphics.buffer.IndexBuffer;
import app.graphics.buffer.VertexBuffer;
import app.mesh.Asset;
import app.mesh.GeometryData;
import app.mesh.MeshGroup;
import app.mesh.MeshPart;
import app.mesh.UnitBox;
import app.mesh.VertexAttributes;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Iterator;

/**
 * defines an axis aligned bounding box (AABB)
 */
public class BoundingBox  {

    //minimum point
	public Vector3 min = new Vector3(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
    //maximum point
	public Vector3 max = new Vector3(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);

    /**
     * This is the value getComponents returns.
     */
    public static final int COMPONENTS = 4;

	/**
	 * grows the bounding box so that it contains the given point
	 * @param x
	 * @param y
	 * @param z
	 */
	public final void extendPoint(float x, float y, float z) {
		// Each of the six checks is separate rather than else-if, so on an empty box one point
		// lowers min and raises max at once.
		if (min.x > x) min.x = x;
		if (min.y > y) min.y = y;
		if (min.z > z) min.z = z;
		if (max.x < x) max.x = x;
		if (max.y < y) max.y = y;
		if (max.z < z) max.z = z;
	}

	/** returns a new bounding box that contains this bounding box transformed by the provided
	 * matrix. beware: this creates a new instance each time and should be used sparingly or in
	 * editor code.
	 * 
	 * @param transform the transformation matrix
	 * @return the transformed bounding box using the provided transformation matrix */
	public BoundingBox transformed(Matrix4 transform) {
		BoundingBox newBounds = new BoundingBox();

		// getCorners builds fresh vectors, so the in-place mul below leaves this box untouched.
		Vector3[] corners = getCorners();

        // All 8 corners are moved because after a rotation any corner can become the extreme on an
        // axis.
        for (int i = 0; i < corners.length; i++) {
            corners[i].mul(transform);
        }

        // extendPoints clears newBounds first, so the result holds only the transformed corners.
        // It can be larger than a tight box around the transformed geometry.
        newBounds.extendPoints(corners);
		return newBounds;
	}
	
	/** clears the bounding box and sets it to contain exactly the given points.
	 * 
	 * @param points the points to enclose */
	public void extendPoints (Vector3[] points) {
		// Despite the name this replaces the contents. An empty array leaves the box in the reset,
		// inverted state.
		min.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		max.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);

        for (int i = 0; i < points.length; i++){
            if (points[i].x > this.max.x) max.x = points[i].x;
            if (points[i].y > this.max.y) max.y = points[i].y;
            if (points[i].z > this.max.z) max.z = points[i].z;
            if (points[i].x < this.min.x) min.x = points[i].x;
            if (points[i].y < this.min.y) min.y = points[i].y;
            if (points[i].z < this.min.z) min.z = points[i].z;
        }

	}

	/**
	 * resets the bounding box to the points of the supplied geometry data
	 * @param geoData
	 */
	public void include(GeometryData geoData){
		// Only these four types are handled. Any other type, or null, leaves the current bounds as
		// they are.
		if (geoData instanceof MeshPart){
			
			final ShortBuffer indices = ((MeshPart) geoData).getGeometry().indexBuffer;
		    final FloatBuffer vertices =  ((MeshPart) geoData).getGeometry().getVertexBuilder().getBuffer();
		    // stride is the per-vertex size counted in floats of vertices, e.g. a vertex size of
		    // 32 gives 8.
		    final int stride = ((MeshPart) geoData).getGeometry().getAttributes().getVertexSize() / 4;
		    int offset = 0;
		    VertexAttributes vertexAttributes;
		    
		    vertexAttributes = ((MeshPart) geoData).getGeometry().getAttributes();
	        // Finds the attribute aliased "V" (case-insensitive); its byte offset over 4 is the float
	        // index into each vertex. If none is found, offset stays 0 and the position is read from
	        // the start of each vertex.
	        for (int index = 0; index < vertexAttributes.getAttributeCount(); ++index) {
	            if (vertexAttributes.getAttribute(index).alias.equalsIgnoreCase("V")) {
	                offset = vertexAttributes.getAttribute(index).offset / 4;
	                break;
	            }
	        }
			
		    reset();
	        // Indices are read as triangles. A trailing 1 or 2 indices past the last full triple
	        // are skipped by the check below.
	        for (int i = 0; i < indices.limit(); i+= 3) {
	        	if (i + 2 < indices.limit()){
	            final int i1 = indices.get(i) & 0xFFFF;
	            final int i2 = indices.get(i+1) & 0xFFFF;
	            final int i3 = indices.get(i+2) & 0xFFFF; 
	            // Triangles whose first two or last two indices are equal are skipped.
	            if (i1 != i2 && i2 != i3){
	            // Vertex n's xyz sits at n * stride + offset, e.g. n = 5, stride = 8, offset = 0 reads
	            // floats 40, 41, 42.
	            extendPoint(vertices.get(i1 * stride + offset), vertices.get(i1 * stride + offset + 1), vertices.get(i1 * stride + offset + 2));
	            
	            extendPoint(vertices.get(i2 * stride + offset), vertices.get(i2 * stride + offset + 1), vertices.get(i2 * stride + offset + 2));
	            
	            extendPoint(vertices.get(i3 * stride + offset), vertices.get(i3 * stride + offset + 1), vertices.get(i3 * stride + offset + 2));
	            }
	        	}
	        }
	       
		} else if (geoData instanceof Asset){

			final IndexBuffer indexBuffer = ((Asset) geoData).getIndexBuffer();
		    if (indexBuffer == null) {
		        return;
		    }
		    VertexBuffer vertexBuffer = null;
		    // If several VertexBuffers exist, the last one found is used.
		    for (int i = 0; i < ((Asset) geoData).getBufferCount(); i++) {
		    	if (((Asset) geoData).getBuffer(i) instanceof VertexBuffer){
		    		vertexBuffer = (VertexBuffer) ((Asset) geoData).getBuffer(i);
		    	}
		    }
		    // Both early returns come before reset, so a missing index or vertex buffer keeps the
		    // previous bounds.
		    if (vertexBuffer == null){
		    	return;
		    }
		    
		    reset();
		    // The stride is taken as floats per vertex, with the position at offset 0 of each
		    // vertex.
		    final int stride = vertexBuffer.getComponents();
	
		    // Fewer than 3 floats cannot hold xyz. reset has already run, so the box is left
		    // empty.
		    if (stride < 3){
		    	return;
		    }
	        for (int i = 0; i < indexBuffer.getBuffer().limit(); i+=3) {
	        	if (i + 2 < indexBuffer.getBuffer().limit()){
	            final int i1 = indexBuffer.getBuffer().get(i) & 0xFFFF;
	            final int i2 = indexBuffer.getBuffer().get(i+1) & 0xFFFF;
	            final int i3 = indexBuffer.getBuffer().get(i+2) & 0xFFFF;
	            if (i1 != i2 && i2 != i3){

	            extendPoint(vertexBuffer.getBuffer().get(i1*stride), vertexBuffer.getBuffer().get(i1*stride + 1), vertexBuffer.getBuffer().get(i1*stride + 2));
	            extendPoint(vertexBuffer.getBuffer().get(i2*stride), vertexBuffer.getBuffer().get(i2*stride + 1), vertexBuffer.getBuffer().get(i2*stride + 2));
	            extendPoint(vertexBuffer.getBuffer().get(i3*stride), vertexBuffer.getBuffer().get(i3*stride + 1), vertexBuffer.getBuffer().get(i3*stride + 2));
	            }
	        	}
		    }
		} else if (geoData instanceof MeshGroup){

			// Reset once before the loop so the box becomes the union of all parts. A group with
			// no parts leaves it empty.
			reset();
			final Iterable<MeshPart> it  =((MeshGroup) geoData).getParts();
			final Iterator<MeshPart> i = it.iterator();
			while (i.hasNext()){
				final MeshPart part = i.next();
				final ShortBuffer indices = part.getGeometry().indexBuffer;
			    final FloatBuffer vertices =  part.getGeometry().getVertexBuilder().getBuffer();
			    final int stride = part.getGeometry().getAttributes().getVertexSize() / 4;
			   
			    int offset = 0;
			    VertexAttributes vertexAttributes;
			    
			    vertexAttributes = part.getGeometry().getAttributes();
		        // offset is looked up per part because each mesh has its own attribute layout.
		        for (int index = 0; index < vertexAttributes.getAttributeCount(); ++index) {
		            if (vertexAttributes.getAttribute(index).alias.equalsIgnoreCase("V")) {
		                offset = vertexAttributes.getAttribute(index).offset / 4;
		                break;
		            }
		        }
			  
		        for (int i2 = 0; i2 < indices.limit(); i2+= 3) {
		        	if (i2 + 2 < indices.limit()){
		            final int i1 = indices.get(i2) & 0xFFFF;
		            final int i3 = indices.get(i2+1) & 0xFFFF;
		            final int i4 = indices.get(i2+2) & 0xFFFF; 
		            if (i1 != i3 && i3 != i4){
		            extendPoint(vertices.get(i1 * stride + offset), vertices.get(i1 * stride + offset + 1), vertices.get(i1 * stride + offset + 2));
		            
		            extendPoint(vertices.get(i3 * stride + offset), vertices.get(i3 * stride + offset + 1), vertices.get(i3 * stride + offset + 2));
		            
		            extendPoint(vertices.get(i4 * stride + offset), vertices.get(i4 * stride + offset + 1), vertices.get(i4 * stride + offset + 2));
		            }
		        	}
		        }
			}
								       
		} else if (geoData instanceof UnitBox) {
			
			reset();
			// A UnitBox spans -1 to 1 on every axis.
			extendPoint(-1f,-1f,-1f);
			extendPoint(1f,1f,1f);
		}
			
	}


	public int getComponents(){
		return COMPONENTS;
	}
	/**
	 * sets the min and max vectors for the bounding box to +/- max float values.  Clears existing data.
	 * 
	 */
	public void reset(){
		min.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		max.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
	}


	/** @return the 8 corners of this bounding box
	 */
	public Vector3[] getCorners () {
		// Corner index bits select min (0) or max (1): bit 0 for x, bit 1 for y, bit 2 for z.
		// Index 5 is (max.x, min.y, max.z).
		return new Vector3[] {
			new Vector3(min.x, min.y, min.z),
			new Vector3(max.x, min.y, min.z),
			new Vector3(min.x, max.y, min.z),
			new Vector3(max.x, max.y, min.z),
			new Vector3(min.x, min.y, max.z),
			new Vector3(max.x, min.y, max.z),
			new Vector3(min.x, max.y, max.z),
			new Vector3(max.x, max.y, max.z) };
	}


}
