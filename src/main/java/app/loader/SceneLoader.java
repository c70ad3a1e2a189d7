/*
 * Builds a renderable scene from an XML description and the binary vertex and index buffer files
 * it names, reading either from APK assets under a folder or from raw resources by id. One forward
 * pass of a pull parser registers textures and materials with engine. Buffers, meshes, texture
 * groups, material groups and mesh objects stay in maps local to the call, and a RenderNode is
 * added to the given RenderGroupNode for each resolved object or octree mesh reference. The buffer
 * loaders turn a small binary header plus data into native-order direct buffers or a mesh's vertex
 * builder. The string helpers reduce attribute paths to the names used as map keys and file names.
 */
package app.loader;

import android.content.Context;
import android.util.Log;

import app.render.RenderGroupNode;
import app.config.CyririxEngine;
import app.config.ObjectTag;
import app.render.RenderNode;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.storage.PageList;
import app.mesh.Mesh;
import app.mesh.VertexBuilder;
import app.model.MeshObject;
import app.geometry.Primitive;
import app.geometry.PrimitiveGroup;
import gl.texture.ItemSet;
import gl.texture.Texture;
import gl.texture.TextureUnit;
import render.support.BinaryReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

//--------------------------------------------------------------------------------------
// A simple class to load 3d scenes, textures included
//--------------------------------------------------------------------------------------
public class SceneLoader extends FontLoaderBase
{


	/**
	 * Passes both arguments to FontLoaderBase; the context and engine read by every loader below
	 * are not declared in this class, so they come from that base.
	 */
	public SceneLoader(Context context, CyririxEngine engine)
	{
		super(context, engine);
	
	}



	//--------------------------------------------------------------------------------------
	// Clean up the system
	//--------------------------------------------------------------------------------------
	@Override
	public void release()
	{
		// SceneLoader declares no fields of its own, so there is nothing to free here beyond what
		// the base class releases; textures, materials, buffers and nodes made by a load are
		// handed to engine or to the RenderGroupNode, not kept by the loader.
		super.release();
	}






	
	//--------------------------------------------------------------------------------------
	// Load a 3d index buffer from assets
	//--------------------------------------------------------------------------------------
	public ShortBuffer loadIndexBuffer(String filename)
	{
		  	// Reads an asset laid out as an int version, an int index count and that many shorts,
		  	// and returns them as a direct ShortBuffer positioned at its first index. null comes
		  	// back when the asset cannot be opened, when the version or count is rejected, or on
		  	// an IOException; loadSceneFromAssets relies on that null to skip storing the buffer.
		  	InputStream is;
		  	
		  	// Any exception from opening the asset, not only IOException, yields null here before
		  	// a reader exists, so nothing needs closing on this path.
		  	try
		  	{
		  		 is = context.getAssets().open(filename);
		  	} catch (Exception e)
		    {
		  		return null;
		    }
		  	
		  	 BinaryReader reader = new BinaryReader(is);
		  	 int minimum, maximum;
		  	 
		  	 // minimum and maximum feed only the log lines below. No short reaches 65535, so the
		  	 // first index read always becomes minimum; maximum starts at 0 and stays there unless
		  	 // some index is positive. For indices 4, 0, 9 the log shows minimum 0 and maximum 9.
		  	 minimum = 65535;
		  	 maximum = 0;
		  
		     try
		     {
		    	  int version;
		    	  int indexBufferSize;
		    	  ByteBuffer tempBuffer;
		    	  short tempIndex;
		    	  ShortBuffer indexBuffer;
		    	  
		    	  version = reader.readInt();
		    	  
		    	  // Versions 2 and below, including 0 and negatives, pass; anything higher closes
		    	  // both streams and yields null. The version accepted does not change how the
		    	  // rest is read.
		    	  if (version > 2)
		    	  {
		    		  reader.close();
		    		  is.close();
		    		  return null;
		    	  }
		    	  
		    	  indexBufferSize = reader.readInt();
		    	  
		    	  // Counts above 65535 are rejected. A negative count passes this test but makes
		    	  // allocateDirect throw IllegalArgumentException, which the IOException handler
		    	  // below does not catch, so it reaches the caller.
		    	  if (indexBufferSize > 65535)
		    	  {
		    		  reader.close();
		    		  is.close();
		    		  return null;
		    	  }
		    	  
		    	  // Two bytes per short: a count of 36 allocates 72 bytes and a ShortBuffer view
		    	  // of capacity 36. Native order stores the shorts in the device's own byte order,
		    	  // whatever order BinaryReader decoded them from.
		    	  tempBuffer = ByteBuffer.allocateDirect(indexBufferSize*2);
		    	  tempBuffer.order(ByteOrder.nativeOrder());
		    	  indexBuffer = tempBuffer.asShortBuffer();
		    	  
		    	  for (int i=0;i<indexBufferSize;i++)
		    	  {
		    		  tempIndex = reader.readShort();
		    		  if (tempIndex < minimum)
		    			  minimum = tempIndex;
		    		  if (tempIndex > maximum)
		    			  maximum = tempIndex;
		    		  // Each put advances the position, which is left after the last index when
		    		  // the loop ends; it is rewound before the buffer is returned.
		    		  indexBuffer.put(tempIndex);
		    	  }
		    	  
		    	
		    	  
		    	  
		    	  
		    	  
		    	  indexBuffer.position(0);
		    	  reader.close();
		    	  is.close();
		    	  // No index is checked against any vertex count here; the extremes are only
		    	  // written to the log and the caller gets the buffer alone.
		    	  Log.e("t3x",  "Index buffer maximum: " + Integer.toString(maximum));	
		    	  Log.e("t3x",  "Index buffer minimum: " + Integer.toString(minimum));	
		    	  return indexBuffer;
		     }
		     catch (IOException e)
		     {
		    	 // An IOException anywhere in the header or data drops the partly filled buffer
		    	 // and falls through to the null return below.
		    	 e.printStackTrace();
		    	 Log.e("t3x",  "Index buffer error: " + e.toString());
		    	 Log.e("t3x",  "Index buffer maximum: " + Integer.toString(maximum));	
		    	 Log.e("t3x",  "Index buffer minimum: " + Integer.toString(minimum));	
		     }
		     return null;
	}
	
	
	
	
	//--------------------------------------------------------------------------------------
	// Load a 3d index buffer (raw)
	//--------------------------------------------------------------------------------------
	public ShortBuffer loadIndexBufferRaw(int id)
	{
		  	// Same format, checks and result as loadIndexBuffer, but the stream comes from
		  	// openRawResource. An unknown id makes that call throw Resources.NotFoundException,
		  	// which nothing here catches, so a missing resource never gives null; loadSceneFromRaw
		  	// tests getIdentifier for 0 before calling.
		  	InputStream is;
		  	
		  	is =  context.getResources().openRawResource(id);
		  	
		  	 BinaryReader reader = new BinaryReader(is);
		  	 int minimum, maximum;
		  	 
		  	 minimum = 65535;
		  	 maximum = 0;
		  
		     try
		     {
		    	  int version;
		    	  int indexBufferSize;
		    	  ByteBuffer tempBuffer;
		    	  short tempIndex;
		    	  ShortBuffer indexBuffer;
		    	  
		    	  version = reader.readInt();
		    	  
		    	  if (version > 2)
		    	  {
		    		  reader.close();
		    		  is.close();
		    		  return null;
		    	  }
		    	  
		    	  indexBufferSize = reader.readInt();
		    	  
		    	  if (indexBufferSize > 65535)
		    	  {
		    		  reader.close();
		    		  is.close();
		    		  return null;
		    	  }
		    	  
		    	  tempBuffer = ByteBuffer.allocateDirect(indexBufferSize*2);
		    	  tempBuffer.order(ByteOrder.nativeOrder());
		    	  indexBuffer = tempBuffer.asShortBuffer();
		    	  
		    	  for (int i=0;i<indexBufferSize;i++)
		    	  {
		    		  tempIndex = reader.readShort();
		    		  if (tempIndex < minimum)
		    			  minimum = tempIndex;
		    		  if (tempIndex > maximum)
		    			  maximum = tempIndex;
		    		  indexBuffer.put(tempIndex);
		    	  }
		    	  
		    	
		    	  
		    	  
		    	  
		    	  
		    	  indexBuffer.position(0);
		    	  reader.close();
		    	  is.close();
		    	  Log.e("t3x",  "Index buffer maximum: " + Integer.toString(maximum));	
		    	  Log.e("t3x",  "Index buffer minimum: " + Integer.toString(minimum));	
		    	  return indexBuffer;
		     }
		     catch (IOException e)
		     {
		    	 e.printStackTrace();
		    	 Log.e("t3x",  "Index buffer error: " + e.toString());
		    	 Log.e("t3x",  "Index buffer maximum: " + Integer.toString(maximum));	
		    	 Log.e("t3x",  "Index buffer minimum: " + Integer.toString(minimum));	
		     }
		     return null;
	}
	

	//--------------------------------------------------------------------------------------
	// Load a 3d vertex buffer from assets into the given mesh
	//--------------------------------------------------------------------------------------
	public boolean loadVertexBuffer(Mesh mesh, String filename)
	{
		  	// Fills mesh from an asset laid out as an int version, an int vertex count, a list of
		  	// int attribute signals ending with 0, then, for each vertex, the floats of every
		  	// recognized attribute in signal order. Returns false if the asset cannot be opened or
		  	// an IOException occurs, true otherwise; the mesh's attributes and vertex builder are
		  	// changed in place.
		  	InputStream is;
		  	
		  	try
		  	{
		  		 is = context.getAssets().open(filename);
		  	} catch (Exception e)
		    {
		  		return false;
		    }
		  	
		  	 BinaryReader reader = new BinaryReader(is);
		  	 // Per-vertex byte size of each recognized attribute, in the order its signal
		  	 // appeared; the data loop walks this list to know how many floats to read and in what
		  	 // order, so it must stay in step with the addAttribute calls.
		  	 ArrayList<Integer> attributes = new ArrayList<Integer>();

		  	 
		  	 attributes.clear();
		     
		     try
		     {
		    	  int vertexCount, readSignal;
		    	  
		    	  reader.readInt(); // version, not used
		    	  vertexCount = reader.readInt();
		    	  
		    	  readSignal = reader.readInt();
		    	  
		    	  // Signals are read until a 0. A value outside the five cases matches nothing, so
		    	  // it adds neither an attribute nor any bytes to read per vertex.
		    	  while (readSignal != 0)
		    	  {
		    		  switch (readSignal)
		    		  {
		   
		    			  // Position takes three floats, recorded as 12 bytes. In every case the
		    			  // last addAttribute argument equals the float count recorded in
		    			  // attributes (3 here, 2 for texture coordinates), so the declared layout
		    			  // and the bytes read per vertex agree.
		    			  case 2: // Position
		    				    mesh.getAttributes().addAttribute("V", 1, 4, 3);
		    				    attributes.add(3*4);
		    				    break;
		    				    
		    			  // Texture coordinates take two floats, recorded as 8 bytes.
		    			  case 256: // Texture coordinates
		    					mesh.getAttributes().addAttribute("T", 4, 4, 2);
		    					attributes.add(2*4);
		    					break;
		    					
		    			  // Normal, tangent and bitangent each take three floats, 12 bytes, like
		    			  // position.
		    			  case 32: // normal
		    				  	mesh.getAttributes().addAttribute("N", 2, 4, 3);
		    					
		    				  	attributes.add(3*4);
		    					break;
		    					
		    			  case 64: // Tangent
		    					mesh.getAttributes().addAttribute("G", 16, 4, 3);
		    					attributes.add(3*4);
		    					break;
		    					
		    			  case 128: // Bi Tangent
		    					mesh.getAttributes().addAttribute("B", 32, 4, 3);
		    					attributes.add(3*4);
		    					break;
		    					
		    			} // end switch
		    		  
		    		  readSignal = reader.readInt();
		    		  
		    	  } // end while a signal has been received
		    	  
		    	  // getVertexSize reflects every attribute added by the signal loop, so allocation
		    	  // has to wait until the loop has read the terminating 0.
		    	  mesh.getVertexBuilder().allocate(vertexCount*mesh.getAttributes().getVertexSize());
		    	  
		    	  VertexBuilder vb = mesh.getVertexBuilder();
		    	  
		    	  // Data is interleaved per vertex. With signals 2, 256, 32 each vertex reads 3 +
		    	  // 2 + 3 = 8 floats, so 100 vertices consume 800 floats, 3200 bytes, after the
		    	  // header and signal list.
		    	  for (int i=0;i<vertexCount;i++)
		    	  {
		    		  for (int j=0;j<attributes.size();j++)
		    		  {
		    			  int count;
		    			  
		    			  count = attributes.get(j);
		    			  
		    			  if (count < 0)
		    				  reader.skipBytes(-count);
		    			  else
		    			  {
			    			  // count holds bytes, so count/4 is the number of 4-byte floats to
			    			  // copy: 12 gives 3 and 8 gives 2.
			    			  for (int k=0;k<count/4;k++)
			    				  vb.put(reader.readFloat());
		    			  }
		    		  }
		    	  } // end for all vertices
		    	  
		    	  // finish runs only after the nested loop completes; an IOException partway means
		    	  // it is never called and false is returned.
		    	  vb.finish();
		    	  
		    	  
		    	  
		    	  
		    	  
		    	  
		    	  
		    	  reader.close();
		    	  is.close();
		    	  return true;
		     }
		     catch (IOException e)
		     {
		    	 // An IOException leaves the attributes already added to mesh and any floats
		    	 // already put in place, and returns false; loadSceneFromAssets then does not
		    	 // store the buffer, though createBuffer has already run.
		    	 e.printStackTrace();
		     }
		     return false;
	}
	
	
	
	//--------------------------------------------------------------------------------------
	// Load a 3d vertex buffer (raw) into the given mesh
	//--------------------------------------------------------------------------------------
	public boolean loadVertexBufferRaw(Mesh mesh, int id)
	{
		  	// Raw-resource twin of loadVertexBuffer with the same format and results; an unknown
		  	// id throws Resources.NotFoundException from openRawResource instead of returning
		  	// false.
		  	InputStream is;
		  	
		  	is = context.getResources().openRawResource(id);
		  	
		  	 BinaryReader reader = new BinaryReader(is);
		  	 ArrayList<Integer> attributes = new ArrayList<Integer>();

		  	 
		  	 attributes.clear();
		     
		     try
		     {
		    	  int vertexCount, readSignal;
		    	  
		    	  reader.readInt(); // version, not used
		    	  vertexCount = reader.readInt();
		    	  
		    	  readSignal = reader.readInt();
		    	  
		    	  while (readSignal != 0)
		    	  {
		    		  switch (readSignal)
		    		  {
		   
		    			  case 2: // Position
		    				    mesh.getAttributes().addAttribute("V", 1, 4, 3);
		    				    attributes.add(3*4);
		    				    break;
		    				    
		    			  case 256: // Texture coordinates
		    					mesh.getAttributes().addAttribute("T", 4, 4, 2);
		    					attributes.add(2*4);
		    					break;
		    					
		    			  case 32: // normal
		    				  	mesh.getAttributes().addAttribute("N", 2, 4, 3);
		    					
		    				  	attributes.add(3*4);
		    					break;
		    					
		    			  case 64: // Tangent
		    					mesh.getAttributes().addAttribute("G", 16, 4, 3);
		    					attributes.add(3*4);
		    					break;
		    					
		    			  case 128: // Bi Tangent
		    					mesh.getAttributes().addAttribute("B", 32, 4, 3);
		    					attributes.add(3*4);
		    					break;
		    					
		    			} // end switch
		    		  
		    		  readSignal = reader.readInt();
		    		  
		    	  } // end while a signal has been received
		    	  
		    	  mesh.getVertexBuilder().allocate(vertexCount*mesh.getAttributes().getVertexSize());
		    	  
		    	  VertexBuilder vb = mesh.getVertexBuilder();
		    	  
		    	  for (int i=0;i<vertexCount;i++)
		    	  {
		    		  for (int j=0;j<attributes.size();j++)
		    		  {
		    			  int count;
		    			  
		    			  count = attributes.get(j);
		    			  
		    			  if (count < 0)
		    				  reader.skipBytes(-count);
		    			  else
		    			  {
			    			  for (int k=0;k<count/4;k++)
			    				  vb.put(reader.readFloat());
		    			  }
		    		  }
		    	  } // end for all vertices
		    	  
		    	  vb.finish();
		    	  
		    	  
		    	  
		    	  
		    	  
		    	  
		    	  
		    	  reader.close();
		    	  is.close();
		    	  return true;
		     }
		     catch (IOException e)
		     {
		    	 e.printStackTrace();
		     }
		     return false;
	}
	
	

	
	//--------------------------------------------------------------------------------------
	// Load a scene from assets.
	//--------------------------------------------------------------------------------------
	public boolean loadSceneFromAssets(String filePath, String sceneFileName, ShaderProgram effect, RenderGroupNode animation)
	{
		// Parses filePath/sceneFileName and turns it into render nodes under animation, making
		// effect the owner of each material that receives a texture group. Unresolved names in
		// individual tags are logged and the tag skipped. Files named by the scene are read from
		// the same filePath folder.
		InputStream sceneFile;
		HashMap<String, ObjectTag> textureGroups; // texture groups by name
		HashMap<String, ObjectTag> materialGroups; // material groups by name
		// Vertex buffers keyed by the name_id of their enclosing t_dx9_vertex_buffer_group, which
		// is what a t_mesh vbGroup attribute must equal.
		HashMap<String, Mesh> vertexBuffers; 
		// Index buffers keyed by the name_id of their own t_index_buffer tag, matched by a t_mesh
		// ib attribute.
		HashMap<String, ShortBuffer> indexBuffers; 
		// Model meshes keyed by the name_id of the t_mesh that paired one index buffer with one
		// vertex buffer.
		HashMap<String, app.model.Mesh> meshes; // here we store mesh data
		// Keyed by name_id, while object tags look them up by getBaseName of name alone, so their
		// name attribute has to carry the full name_id.
		HashMap<String, MeshObject> meshObjects; // mesh objects by name
		List<MeshObject> octreeObjects; // here we store local mesh objects. They are connected to the render nodes in order to link material groups


		octreeObjects = new ArrayList<MeshObject>();
		
		vertexBuffers = new HashMap<String,Mesh>();
		indexBuffers = new HashMap<String,ShortBuffer>();
		
		textureGroups = new HashMap<String, ObjectTag>();
		materialGroups = new HashMap<String, ObjectTag>();
		
		meshes = new HashMap<String, app.model.Mesh>();
		meshObjects = new HashMap<String, MeshObject>();
		
	
		try
		{
			// Tags are handled in document order against maps local to this call. Every definition
			// must come before the tags that name it. Only textures and materials, which are held
			// by engine, outlive this load.
			sceneFile = context.getAssets().open(filePath + "/" + sceneFileName);
		}
		catch (Exception e)
		{
			// Failing to open the scene file is the sole path that returns false.
			return false;
		}
		
		
		
		
		
		try
		{
			// With namespace awareness off, tag names are matched as written, prefix and all, and
			// every attribute is read with a null namespace.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new InputStreamReader(sceneFile) );
			
			int eventType = xpp.getEventType();
			int octreeMeshIndex, sceneGraphLevelCount, octreeLevelCount;
			// These keys live for the whole parse and are never reset when their tags close, so
			// child tags such as texture, texture_group and material attach to the most recently
			// opened parent even if it has already closed.
			String currentTextureGroupKey="", currentMaterialKey="", currentMaterialGroupKey="";
			String currentVBKey="", currentIBKey;
			PrimitiveGroup currentPrimitiveGroup;
			PageList currentPageList; // material group being defined
			CachedPage currentMaterial; // to link to texture group objects
			ItemSet currentTextureGroup; // texture group receiving textures
			PageList currentMaterialGroup = null; // material group taken from the last dummy object in the octree
			TextureUnit currentImageUnit;
			MeshObject currentMeshObject;
			
			// octreeMeshIndex is set to -1 by every t_octree_node and raised by each t_mesh inside
			// a scene graph node, so the first such t_mesh after an octree node opens selects
			// octreeObjects entry 0, the second entry 1.
			octreeMeshIndex = 0; // index of the current octree mesh object
			octreeLevelCount = 0;
			sceneGraphLevelCount = 0;
			
			
			
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				
				if (eventType == XmlPullParser.START_TAG) 
				{
					if (xpp.getName().equals("t_texture")) 
					{		  
						
						String textureName, textureFile;
						
						// The texture cache key is the last path component of name, not the file
						// name.
						textureName = getBaseName(xpp.getAttributeValue(null, "name"));
						
						// see if the texture exists already
						textureFile = xpp.getAttributeValue(null, "file");
						
						// The file part is reduced and normalized before loading, so the asset
						// under filePath must carry the normalized spelling: a file attribute of
						// tex\Stone_Wall-0.PNG loads filePath/stonewallo.png.
						textureFile = normalizeTextureFile(textureFile);
						
						// Lookup is by name only, so a name already in the cache keeps its texture
						// even when the file attribute differs; a failed load is only logged, and
						// texture tags naming it later find nothing.
						if (engine.getTextureCache().get(textureName) == null)
						{
					      if (engine.getTextureCache().loadTextureFromAssets(textureName, filePath + "/" + textureFile) != null)
					    	  Log.e("t3x",  "texture loaded");
					      else
					    	  Log.e("t3x",  "texture load error!");
						}
						else
						 Log.e("t3x",  "Texture already loaded");
						
					}
					else if (xpp.getName().equals("t_texture_group"))
					{
						ObjectTag group;
						
							Log.e("t3x",  "Found texture group name " + getBaseName(xpp.getAttributeValue(null, "name")));	
						
						// A repeated group name replaces the earlier ItemSet in the map, while
						// materials that already took the old set keep it.
						group = new ItemSet();
						currentTextureGroupKey = getBaseName(xpp.getAttributeValue(null, "name"));
						group.setValue(currentTextureGroupKey);
						
						textureGroups.put(currentTextureGroupKey, group);	
						
						
						
						
								
					} // end texture group
					else if (xpp.getName().equals("texture"))
					{
						
							Log.e("t3x",  "Found texture IN group name " + getBaseName(xpp.getAttributeValue(null, "name")));	
						
						// The cast succeeds because every entry in textureGroups is created as an
						// ItemSet.
						currentTextureGroup = (ItemSet)textureGroups.get(currentTextureGroupKey);
						
						// The texture must already be in the cache, so its t_texture tag has to
						// come before this tag.
						Texture texture = engine.getTextureCache().get(getBaseName(xpp.getAttributeValue(null, "name")));	
						
						if (texture == null)
							Log.e("t3x",  "texture group cannot find texture " + getBaseName(xpp.getAttributeValue(null, "name")));
						else
						{
							currentImageUnit = new TextureUnit(texture, 0);
							currentTextureGroup.units.add(currentImageUnit);
						}
					}
					else if (xpp.getName().equals("t_deferred_material"))
					{
						// Materials are keyed name_id: name stone and id 7 give stone_7.
						currentMaterialKey = getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id"));
						
							Log.e("t3x",  "Found material name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						engine.getMaterialManager().createPageIfAbsent(getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));
					}
					else if (xpp.getName().equals("texture_group"))
					{
						
							Log.e("t3x",  "Found texture group inside material name " + getBaseName(xpp.getAttributeValue(null, "name")));	
						
						
						// Attaches to the material from the last t_deferred_material, whose key is
						// still set after that tag closes.
						currentMaterial = engine.getMaterialManager().findMaterial(currentMaterialKey);

						if (currentMaterial == null)
							Log.e("t3x",  "cannot find material " + currentMaterialKey);
							
						else
						{
							// payload is assigned before the check, so an unknown group name
							// replaces any earlier payload with null and leaves owner untouched.
							currentMaterial.payload = (ItemSet)(textureGroups.get(getBaseName(xpp.getAttributeValue(null, "name"))));
							if (currentMaterial.payload == null)
								Log.e("t3x",  "cannot find texture group " + getBaseName(xpp.getAttributeValue(null, "name")));	
							else
							{
								Log.e("t3x",  "correctly attached texture group " + getBaseName(xpp.getAttributeValue(null, "name")));	
								currentMaterial.owner = effect; // set the ShaderProgram as the owner
							}
						}
							
								
					}
					else if (xpp.getName().equals("t_material_group"))
					{
					
							Log.e("t3x",  "Found material group name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						
						currentPageList = new PageList();
						// This key becomes the target of the material tags that follow and of
						// t_mesh_object materialGroup attributes.
						currentMaterialGroupKey = getBaseName(xpp.getAttributeValue(null, "name") + "_" + getBaseName(xpp.getAttributeValue(null, "id")));
						currentPageList.setValue(currentMaterialGroupKey);
						materialGroups.put(currentMaterialGroupKey, currentPageList);
						
					}
					else if (xpp.getName().equals("material"))
					{
						PageList materialGroup;
					
							Log.e("t3x",  "Found material in material group name " + getBaseName(xpp.getAttributeValue(null, "name")));	
						
						// Material lookup uses the base of name as is, so it must equal the
						// name_id key t_deferred_material created, such as stone_7. Before any
						// t_material_group the group lookup finds nothing, and adding a found
						// material to it throws, ending the parse.
						materialGroup = (PageList)materialGroups.get(currentMaterialGroupKey);
						currentMaterial = engine.getMaterialManager().findMaterial(getBaseName(xpp.getAttributeValue(null, "name")));	
						
						if (currentMaterial == null)
							Log.e("t3x",  "material group cannot find material " + getBaseName(xpp.getAttributeValue(null, "name")));
						else
						{
							materialGroup.pages.add(currentMaterial);
							Log.e("t3x",  "material group added material " + getBaseName(xpp.getAttributeValue(null, "name")));	
						}
					}
					else if (xpp.getName().equals("t_dx9_vertex_buffer_group"))
					{
						// Sets the key under which the following t_flex_vertex_buffer tags store
						// their buffers; the group tag itself loads nothing.
						currentVBKey = getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id"));
						
							Log.e("t3x",  "Found VB group name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
					}
					else if (xpp.getName().equals("t_flex_vertex_buffer"))
					{
						String vbKey, currentVBFileName;
						
							Log.e("t3x",  "Found VB name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						vbKey = getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id"));
						currentVBFileName =getFileName(xpp.getAttributeValue(null, "file"));	
						Log.e("t3x",  currentVBFileName);	
						// createBuffer is called with the flex buffer's own name_id before the
						// file is read, and nothing undoes it when the load fails.
						Mesh vb = engine.getMeshFactory().createBuffer(vbKey);
						
						// the vertex buffer is stored under its group key
						if (loadVertexBuffer(vb, filePath + "/" + currentVBFileName))
						{
							Log.e("t3x",  "Loaded VB " + currentVBFileName);	
							// Flex buffers in one group share currentVBKey, so each successful
							// load replaces the previous one in the map and only the last is
							// reachable from t_mesh.
							vertexBuffers.put(currentVBKey, vb);
						}
						else
							Log.e("t3x",  "Error loading VB " + currentVBFileName);	
			
					}
					else if (xpp.getName().equals("t_index_buffer"))
					{
						ShortBuffer ib;
						String currentIBFileName;
						
							Log.e("t3x",  "Found IB name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						currentIBKey = getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id"));
						currentIBFileName = getFileName(xpp.getAttributeValue(null, "file"));	
						
						// A null result (unopenable file, version above 2, too many indices, read
						// error) is only logged; a later t_mesh naming this key then fails its ib
						// lookup.
						ib = loadIndexBuffer(filePath + "/" + currentIBFileName);
						
						if (ib != null)
						{
							indexBuffers.put(currentIBKey, ib);
							Log.e("t3x",  "Loaded IB " + currentIBFileName);	
						}
						else
							Log.e("t3x",  "Error loading IB " + currentIBFileName);	
					}
					else if (xpp.getName().equals("t_mesh_object"))
					{
						app.model.Mesh mesh;
						
							Log.e("t3x",  "Found Mesh object name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						
						// Resolving needs a t_mesh defined earlier, outside any scene graph node;
						// the mesh attribute is reduced by getBaseName and must equal that
						// t_mesh's name_id.
						mesh =  meshes.get(getBaseName(xpp.getAttributeValue(null, "mesh")));
						
						if (mesh == null)
							Log.e("t3x",  "Cannot find mesh " + getBaseName(xpp.getAttributeValue(null, "mesh")));	
						else
						{
							MeshObject meshObject;
							PageList materialGroup;
						
							// The material group must already exist too; when either lookup fails
							// no mesh object is made, and object tags naming it are skipped.
							materialGroup = (PageList)materialGroups.get(getBaseName(xpp.getAttributeValue(null, "materialGroup")));
							
							if (materialGroup == null)
								Log.e("t3x",  "mesh object cannot attach material group " + getBaseName(xpp.getAttributeValue(null, "materialGroup")));
							else
							{
								Log.e("t3x",  "mesh attaching material group " + getBaseName(xpp.getAttributeValue(null, "materialGroup")));
								meshObject = new MeshObject();
								meshObject.setMaterialGroup(materialGroup);
								meshObject.setMesh(mesh);
							
								meshObjects.put(getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")), meshObject);
							}
							
							
						}
						
						
					}
					else if (xpp.getName().equals("t_mesh"))
					{
						app.model.Mesh mesh;
						Mesh vb;
						ShortBuffer ib; 
						
						// Inside a scene graph node a t_mesh defines nothing; it only advances
						// octreeMeshIndex so the primitive tags that follow address the next
						// octree mesh reference.
						if (sceneGraphLevelCount >= 1)
						{
								Log.e("t3x",  "Found Mesh INSIDE SCENE name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
							
							octreeMeshIndex++;
						}
						else
						{
								Log.e("t3x",  "Found Mesh OUTSIDE SCENE name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
							
							
							// ib and vbGroup are used as given, without getBaseName, so they must
							// match the stored name_id keys exactly, with no path prefix.
							ib = indexBuffers.get(xpp.getAttributeValue(null, "ib"));
							vb = vertexBuffers.get(xpp.getAttributeValue(null, "vbGroup"));
							
							if (ib == null)
								Log.e("t3x",  "unable to find index buffer " + xpp.getAttributeValue(null, "ib"));	
							else
							{
								Log.e("t3x",  "mesh associated to index buffer " + xpp.getAttributeValue(null, "ib"));	
								
								if (vb == null)
									Log.e("t3x",  "unable to find vertex buffer " + xpp.getAttributeValue(null, "vbGroup"));	
								else
								{
									Log.e("t3x",  "mesh associated to vertex buffer " + xpp.getAttributeValue(null, "vbGroup"));	
								
								// indexBuffer is set on the shared vertex buffer object, so two
								// t_mesh tags naming the same vbGroup leave that buffer holding
								// the later index buffer for both model meshes.
								vb.indexBuffer = ib;
								
								mesh = new app.model.Mesh();
								mesh.setVertexBuffer(vb);
								
								meshes.put(getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")), mesh);
								}
						
								
							}
						} // end else mesh definition
						
						
					} // end if mesh
					else if (xpp.getName().equals("object"))
					{
						// Inside an octree an object tag makes no node; it only sets
						// currentMaterialGroup for the mesh references that follow, and an unknown
						// name leaves the previous group in force.
						if (octreeLevelCount >= 1)
						{
							MeshObject obj;
							
								Log.e("t3x",  "Found DUMMY Object in OCTREE name " + getBaseName(xpp.getAttributeValue(null, "name")));	
							
							
							// DO NOT CREATE any object here. OBJECTS ARE FOR RENDERING DEFINITIONS ONLY
							obj = meshObjects.get(getBaseName(xpp.getAttributeValue(null, "name")));	
							
							// set just the material group
							if (obj != null)
								currentMaterialGroup = obj.getMaterialGroup();
						}
						else
						{
								Log.e("t3x",  "Found Object name " + getBaseName(xpp.getAttributeValue(null, "name")));	
							
							MeshObject obj;
							
							obj = meshObjects.get(getBaseName(xpp.getAttributeValue(null, "name")));
							
							if (obj != null)
							{
								// getGeometry is cast to the model mesh that setMesh received in
								// the t_mesh_object branch.
								app.model.Mesh mesh = (app.model.Mesh)obj.getGeometry();
								
								// ensure that the vertex buffer is built
								if (!mesh.getVertexBuffer().isBuilt())
									mesh.getVertexBuffer().build();
							
								// The map is read again with the same key, giving the same obj;
								// each object tag adds its own RenderNode, so a name listed twice
								// is added to animation twice.
								RenderNode node = new RenderNode(meshObjects.get(getBaseName(xpp.getAttributeValue(null, "name"))  ) );
								animation.addNode(node);
							}
						}
						
					}
					else if (xpp.getName().equals("mesh"))
					{
						// mesh tags outside an octree node are ignored.
						if (octreeLevelCount >= 1) // octree mesh
						{
								Log.e("t3x",  "Found MESH REFERENCE in Octree" + getBaseName(xpp.getAttributeValue(null, "mesh")));	
								
							 
							app.model.Mesh mesh = meshes.get(getBaseName(xpp.getAttributeValue(null, "mesh")));	
							// A name that no t_mesh defined keeps its place in octreeObjects with no object.
							if (mesh == null)
								octreeObjects.add(null);
							else
							{
							// currentMaterialGroup starts null and changes only at a dummy object
							// whose name resolves, so a mesh reference before any such object gets
							// a null material group, and the last group found carries into later
							// octree nodes.
							currentMeshObject = new MeshObject();
							currentMeshObject.setMaterialGroup(currentMaterialGroup); // for object and dummy object output
							currentMeshObject.setMesh(mesh);
							
							// ensure that the vertex buffer is built
							if (!mesh.getVertexBuffer().isBuilt())
								mesh.getVertexBuffer().build();
							
							RenderNode node = new RenderNode(currentMeshObject);
							animation.addNode(node);
							
							// Appended in reference order, so entry 0 belongs with the first
							// t_mesh counted after the node opened, entry 1 with the second.
							octreeObjects.add(currentMeshObject);
							}
						}
					}
					else if (xpp.getName().equals("t_indexed_primitive"))
					{
						if (octreeLevelCount >= 1)
						{	
								Log.e("t3x",  "Found Primitive in OCTREE counting " + getBaseName(xpp.getAttributeValue(null, "count")));	
							
							MeshObject obj;
							app.model.Mesh mesh;

							
							// octreeObjects is cleared at each octree node, so this index runs
							// over the mesh references of the current node. The
							// model.Mesh behind the object is shared, so every MeshObject wrapping
							// that mesh sees these primitives too.
							obj = octreeObjects.get(octreeMeshIndex);
							// An index of -1, when no t_mesh has been counted since the node
							// opened, or one past the last reference makes get throw, which ends
							// the parse; a null placeholder is skipped quietly.
							if (obj != null)
							{
							mesh = (app.model.Mesh)obj.getGeometry();
							
							currentPrimitiveGroup = mesh.getCurrentGroup();
							
							Primitive primitive = new Primitive();
							// count, type and startIndex must be present integers: a missing one
							// hands null to getBaseName, which throws, and a non-integer makes
							// parseInt throw NumberFormatException; either ends the parse.
							// startIndex is stored as offset.
							primitive.count = Integer.parseInt(getBaseName(xpp.getAttributeValue(null, "count")));
							primitive.type = Integer.parseInt(getBaseName(xpp.getAttributeValue(null, "type")));
							primitive.offset = Integer.parseInt(getBaseName(xpp.getAttributeValue(null, "startIndex")));
							currentPrimitiveGroup.primitives.add(primitive);
							}
						}
						else
							Log.e("t3x",  "Found Primitive in mesh counting " + getBaseName(xpp.getAttributeValue(null, "count")));	
					}
					else if (xpp.getName().equals("t_indexed_primitive_group"))
					{
						if (octreeLevelCount >= 1)
						{
							MeshObject obj;
							app.model.Mesh mesh;

							
							obj = octreeObjects.get(octreeMeshIndex);
							if (obj != null)
							{
								mesh = (app.model.Mesh)obj.getGeometry();
								// Each group tag appends a new PrimitiveGroup carrying its
								// materialIndex to the mesh selected by octreeMeshIndex.
								currentPrimitiveGroup = new PrimitiveGroup();
								currentPrimitiveGroup.materialIndex = Integer.parseInt(getBaseName(xpp.getAttributeValue(null, "materialIndex")));
								mesh.addPrimitiveGroup(currentPrimitiveGroup);
								Log.e("t3x",  "Found Primitive Group in OCTREE with material index " + getBaseName(xpp.getAttributeValue(null, "materialIndex")));	
							}
						}
						else
							Log.e("t3x",  "Found Primitive Group in MESH with material index " + getBaseName(xpp.getAttributeValue(null, "materialIndex")));	
				    
					}
					else if (xpp.getName().equals("t_scene_graph_node"))
					{
						// Depth counters rather than flags, so nested nodes keep the inside state
						// until the outermost one closes.
						sceneGraphLevelCount++;
					
						if (sceneGraphLevelCount == 1)
								Log.e("t3x",  "INSIDE SCENE");	
					}
					else if (xpp.getName().equals("t_octree_node"))
					{
						octreeLevelCount++;
	
						if (octreeLevelCount == 1)
								Log.e("t3x",  "INSIDE OCTREE");	
						
						// -1 so the first counted t_mesh in this node moves the index to 0;
						// octreeObjects is emptied so positions start over with this node's
						// references.
						octreeMeshIndex = -1;
						octreeObjects.clear();
					}
				
				} // end if tag has just been opened
				else if (eventType == XmlPullParser.END_TAG) 
				{
					if (xpp.getName().equals("t_scene_graph_node"))
					{
						sceneGraphLevelCount--;
						if (sceneGraphLevelCount == 0)
								Log.e("t3x",  "OUTSIDE SCENE");	
					}
					else if (xpp.getName().equals("t_octree_node"))
					{
						octreeLevelCount--;
						if (octreeLevelCount == 0)
								Log.e("t3x",  "OUTSIDE OCTREE");	
						
						// Closing resets only the index; octreeObjects keeps the closed node's
						// references until the next t_octree_node opens.
						octreeMeshIndex = -1;
					}
					else if (xpp.getName().equals("t_texture_group"))
					{
						ItemSet group; 
						
						// Checks the group named by currentTextureGroupKey, which is the one this
						// closing tag opened unless another t_texture_group opened in between; an
						// empty group is only logged and stays usable.
						group = (ItemSet)textureGroups.get(currentTextureGroupKey);
                        if (group.units.size () == 0)
                        	Log.e("t3x",  "TEXTURE GROUP WITH NO TEXTURES");	
                    }	
					
				} // end if tag has just been closed
			
				eventType = xpp.next();
			} // end while it is not the end of the document
		}
		catch (Exception e)
		{
			// Any exception thrown while handling a tag stops parsing at that tag. Everything
			// registered before it stays in engine and animation, and the method still returns
			// true.
			e.printStackTrace();
		} // end try/catch block
		
		
		return true;
	}
	


	
	//--------------------------------------------------------------------------------------
	// Load a scene from raw resources.
	//--------------------------------------------------------------------------------------
	public boolean loadSceneFromRaw(int id, ShaderProgram effect, RenderGroupNode animation)
	{
		// Same tag handling and key rules as loadSceneFromAssets, with three differences: the
		// scene comes from a raw resource id, textures are loaded as drawables by a normalized
		// stem, and buffer files are resolved to raw resource ids by their stem.
		InputStream sceneFile;
		HashMap<String, ObjectTag> textureGroups; // texture groups by name
		HashMap<String, ObjectTag> materialGroups; // material groups by name
		HashMap<String, Mesh> vertexBuffers; 
		HashMap<String, ShortBuffer> indexBuffers; 
		HashMap<String, app.model.Mesh> meshes; // here we store mesh data
		HashMap<String, MeshObject> meshObjects; // mesh objects by name
		List<MeshObject> octreeObjects; // here we store local mesh objects. They are connected to the render nodes in order to link material groups


		octreeObjects = new ArrayList<MeshObject>();
		
		vertexBuffers = new HashMap<String,Mesh>();
		indexBuffers = new HashMap<String,ShortBuffer>();
		
		textureGroups = new HashMap<String, ObjectTag>();
		materialGroups = new HashMap<String, ObjectTag>();
		
		meshes = new HashMap<String, app.model.Mesh>();
		meshObjects = new HashMap<String, MeshObject>();
		
	
		// An unknown id throws Resources.NotFoundException from openRawResource and leaves the
		// method before any parsing.
		sceneFile = context.getResources().openRawResource(id);
		
		
		
		
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new InputStreamReader(sceneFile) );
			
			int eventType = xpp.getEventType();
			int octreeMeshIndex, sceneGraphLevelCount, octreeLevelCount;
			String currentTextureGroupKey="", currentMaterialKey="", currentMaterialGroupKey="";
			String currentVBKey="", currentIBKey;
			PrimitiveGroup currentPrimitiveGroup;
			PageList currentPageList; // material group being defined
			CachedPage currentMaterial; // to link to texture group objects
			ItemSet currentTextureGroup; // texture group receiving textures
			PageList currentMaterialGroup = null; // material group taken from the last dummy object in the octree
			TextureUnit currentImageUnit;
			MeshObject currentMeshObject;
			
			octreeMeshIndex = 0; // index of the current octree mesh object
			octreeLevelCount = 0;
			sceneGraphLevelCount = 0;
			
			
			
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				
				if (eventType == XmlPullParser.START_TAG) 
				{
					if (xpp.getName().equals("t_texture")) 
					{		  
						
						String textureName, textureFile;
						
						textureName = getBaseName(xpp.getAttributeValue(null, "name"));
	
						// see if the texture exists already
						textureFile = xpp.getAttributeValue(null, "file");
						
						// The file is cut to its normalized stem, which loadDrawable receives as
						// the resource name: tex\Stone_Wall-0.PNG becomes stonewallo.
						textureFile = normalizeFileStem(textureFile);
						
						if (engine.getTextureCache().get(textureName) == null)
						{
					      if (engine.getTextureCache().loadDrawable(textureName, textureFile) != null)
					    	  Log.e("t3x",  "texture loaded");
					      else
					    	  Log.e("t3x",  "texture load error!");
						}
						else
						 Log.e("t3x",  "Texture already loaded");
						
					}
					else if (xpp.getName().equals("t_texture_group"))
					{
						ObjectTag group;
						
							Log.e("t3x",  "Found texture group name " + getBaseName(xpp.getAttributeValue(null, "name")));	
						
						group = new ItemSet();
						currentTextureGroupKey = getBaseName(xpp.getAttributeValue(null, "name"));
						group.setValue(currentTextureGroupKey);
						
						textureGroups.put(currentTextureGroupKey, group);	
						
						
						
						
								
					} // end texture group
					else if (xpp.getName().equals("texture"))
					{
						
							Log.e("t3x",  "Found texture IN group name " + getBaseName(xpp.getAttributeValue(null, "name")));	
						
						currentTextureGroup = (ItemSet)textureGroups.get(currentTextureGroupKey);
						
						Texture texture = engine.getTextureCache().get(getBaseName(xpp.getAttributeValue(null, "name")));	
						
						if (texture == null)
							Log.e("t3x",  "texture group cannot find texture " + getBaseName(xpp.getAttributeValue(null, "name")));
						else
						{
							currentImageUnit = new TextureUnit(texture, 0);
							currentTextureGroup.units.add(currentImageUnit);
						}
					}
					else if (xpp.getName().equals("t_deferred_material"))
					{
						currentMaterialKey = getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id"));
						
							Log.e("t3x",  "Found material name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						engine.getMaterialManager().createPageIfAbsent(getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));
					}
					else if (xpp.getName().equals("texture_group"))
					{
						
							Log.e("t3x",  "Found texture group inside material name " + getBaseName(xpp.getAttributeValue(null, "name")));	
						
						
						currentMaterial = engine.getMaterialManager().findMaterial(currentMaterialKey);

						if (currentMaterial == null)
							Log.e("t3x",  "cannot find material " + currentMaterialKey);
							
						else
						{
							currentMaterial.payload = (ItemSet)(textureGroups.get(getBaseName(xpp.getAttributeValue(null, "name"))));
							if (currentMaterial.payload == null)
								Log.e("t3x",  "cannot find texture group " + getBaseName(xpp.getAttributeValue(null, "name")));	
							else
							{
								Log.e("t3x",  "correctly attached texture group " + getBaseName(xpp.getAttributeValue(null, "name")));	
								currentMaterial.owner = effect; // set the ShaderProgram as the owner
							}
						}
							
								
					}
					else if (xpp.getName().equals("t_material_group"))
					{
					
							Log.e("t3x",  "Found material group name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						
						currentPageList = new PageList();
						currentMaterialGroupKey = getBaseName(xpp.getAttributeValue(null, "name") + "_" + getBaseName(xpp.getAttributeValue(null, "id")));
						currentPageList.setValue(currentMaterialGroupKey);
						materialGroups.put(currentMaterialGroupKey, currentPageList);
						
					}
					else if (xpp.getName().equals("material"))
					{
						PageList materialGroup;
					
							Log.e("t3x",  "Found material in material group name " + getBaseName(xpp.getAttributeValue(null, "name")));	
						
						materialGroup = (PageList)materialGroups.get(currentMaterialGroupKey);
						currentMaterial = engine.getMaterialManager().findMaterial(getBaseName(xpp.getAttributeValue(null, "name")));	
						
						if (currentMaterial == null)
							Log.e("t3x",  "material group cannot find material " + getBaseName(xpp.getAttributeValue(null, "name")));
						else
						{
							materialGroup.pages.add(currentMaterial);
							Log.e("t3x",  "material group added material " + getBaseName(xpp.getAttributeValue(null, "name")));	
						}
					}
					else if (xpp.getName().equals("t_dx9_vertex_buffer_group"))
					{
						currentVBKey = getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id"));
						
							Log.e("t3x",  "Found VB group name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
					}
					else if (xpp.getName().equals("t_flex_vertex_buffer"))
					{
						String vbKey, currentVBFileStem;
						
							Log.e("t3x",  "Found VB name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						vbKey = getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id"));
						// Only the stem survives, so files that differ only by folder or extension
						// resolve to the same raw resource.
						currentVBFileStem =getFileStem(xpp.getAttributeValue(null, "file"));	
						
						// getIdentifier returns 0 when the package has no raw resource of that
						// name; the buffer is then skipped with a log line, and createBuffer is
						// not called.
						int identifier = context.getResources().getIdentifier(currentVBFileStem, "raw", context.getPackageName());
						
						if (identifier == 0)
						 Log.e("t3x",  "VB not found in raw: " + currentVBFileStem);
						else
						{
							Mesh vb = engine.getMeshFactory().createBuffer(vbKey);
							
							// the vertex buffer is stored under its group key
							if (loadVertexBufferRaw(vb, identifier))
							{
								Log.e("t3x",  "Loaded VB " + currentVBFileStem);	
								vertexBuffers.put(currentVBKey, vb);
							}
							else
								Log.e("t3x",  "Error loading VB " + currentVBFileStem);	
						}
			
					}
					else if (xpp.getName().equals("t_index_buffer"))
					{
						ShortBuffer ib;
						String currentIBFileStem;
						
							Log.e("t3x",  "Found IB name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						currentIBKey = getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id"));
						currentIBFileStem = getFileStem(xpp.getAttributeValue(null, "file"));	
						
						// Same lookup for index buffers; a zero identifier skips
						// loadIndexBufferRaw and leaves the key unset.
						int identifier = context.getResources().getIdentifier(currentIBFileStem, "raw", context.getPackageName());
						
						if (identifier == 0)
							 Log.e("t3x",  "IB not found in raw: " + currentIBFileStem);
						else
						{
							ib = loadIndexBufferRaw(identifier);
						
							if (ib != null)
							{
								indexBuffers.put(currentIBKey, ib);
								Log.e("t3x",  "Loaded IB " + currentIBFileStem);	
							}
							else
								Log.e("t3x",  "Error loading IB " + currentIBFileStem);
							}
					}
					else if (xpp.getName().equals("t_mesh_object"))
					{
						app.model.Mesh mesh;
						
							Log.e("t3x",  "Found Mesh object name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
						
						
						mesh =  meshes.get(getBaseName(xpp.getAttributeValue(null, "mesh")));
						
						if (mesh == null)
							Log.e("t3x",  "Cannot find mesh " + getBaseName(xpp.getAttributeValue(null, "mesh")));	
						else
						{
							MeshObject meshObject;
							PageList materialGroup;
						
							materialGroup = (PageList)materialGroups.get(getBaseName(xpp.getAttributeValue(null, "materialGroup")));
							
							if (materialGroup == null)
								Log.e("t3x",  "mesh object cannot attach material group " + getBaseName(xpp.getAttributeValue(null, "materialGroup")));
							else
							{
								Log.e("t3x",  "mesh attaching material group " + getBaseName(xpp.getAttributeValue(null, "materialGroup")));
								meshObject = new MeshObject();
								meshObject.setMaterialGroup(materialGroup);
								meshObject.setMesh(mesh);
							
								meshObjects.put(getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")), meshObject);
							}
							
							
						}
						
						
					}
					else if (xpp.getName().equals("t_mesh"))
					{
						app.model.Mesh mesh;
						Mesh vb;
						ShortBuffer ib; 
						
						if (sceneGraphLevelCount >= 1)
						{
								Log.e("t3x",  "Found Mesh INSIDE SCENE name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
							
							octreeMeshIndex++;
						}
						else
						{
								Log.e("t3x",  "Found Mesh OUTSIDE SCENE name " + getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")));	
							
							
							ib = indexBuffers.get(xpp.getAttributeValue(null, "ib"));
							vb = vertexBuffers.get(xpp.getAttributeValue(null, "vbGroup"));
							
							if (ib == null)
								Log.e("t3x",  "unable to find index buffer " + xpp.getAttributeValue(null, "ib"));	
							else
							{
								Log.e("t3x",  "mesh associated to index buffer " + xpp.getAttributeValue(null, "ib"));	
								
								if (vb == null)
									Log.e("t3x",  "unable to find vertex buffer " + xpp.getAttributeValue(null, "vbGroup"));	
								else
								{
									Log.e("t3x",  "mesh associated to vertex buffer " + xpp.getAttributeValue(null, "vbGroup"));	
								
								vb.indexBuffer = ib;
								
								mesh = new app.model.Mesh();
								mesh.setVertexBuffer(vb);
								
								meshes.put(getBaseName(xpp.getAttributeValue(null, "name")) + "_" + getBaseName(xpp.getAttributeValue(null, "id")), mesh);
								}
						
								
							}
						} // end else mesh definition
						
						
					} // end if mesh
					else if (xpp.getName().equals("object"))
					{
						if (octreeLevelCount >= 1)
						{
							MeshObject obj;
							
								Log.e("t3x",  "Found DUMMY Object in OCTREE name " + getBaseName(xpp.getAttributeValue(null, "name")));	
							
							
							// DO NOT CREATE any object here. OBJECTS ARE FOR RENDERING DEFINITIONS ONLY
							obj = meshObjects.get(getBaseName(xpp.getAttributeValue(null, "name")));	
							
							// set just the material group
							if (obj != null)
								currentMaterialGroup = obj.getMaterialGroup();
						}
						else
						{
								Log.e("t3x",  "Found Object name " + getBaseName(xpp.getAttributeValue(null, "name")));	
							
							MeshObject obj;
							
							obj = meshObjects.get(getBaseName(xpp.getAttributeValue(null, "name")));
							
							if (obj != null)
							{
								app.model.Mesh mesh = (app.model.Mesh)obj.getGeometry();
								
								// ensure that the vertex buffer is built
								if (!mesh.getVertexBuffer().isBuilt())
									mesh.getVertexBuffer().build();
							
								RenderNode node = new RenderNode(meshObjects.get(getBaseName(xpp.getAttributeValue(null, "name"))  ) );
								animation.addNode(node);
							}
						}
						
					}
					else if (xpp.getName().equals("mesh"))
					{
						if (octreeLevelCount >= 1) // octree mesh
						{
								Log.e("t3x",  "Found MESH REFERENCE in Octree" + getBaseName(xpp.getAttributeValue(null, "mesh")));	
								
							 
							app.model.Mesh mesh = meshes.get(getBaseName(xpp.getAttributeValue(null, "mesh")));	
							// A name that no t_mesh defined keeps its place in octreeObjects with no object.
							if (mesh == null)
								octreeObjects.add(null);
							else
							{
							currentMeshObject = new MeshObject();
							currentMeshObject.setMaterialGroup(currentMaterialGroup); // for object and dummy object output
							currentMeshObject.setMesh(mesh);
							
							// ensure that the vertex buffer is built
							if (!mesh.getVertexBuffer().isBuilt())
								mesh.getVertexBuffer().build();
							
							RenderNode node = new RenderNode(currentMeshObject);
							animation.addNode(node);
							
							octreeObjects.add(currentMeshObject);
							}
						}
					}
					else if (xpp.getName().equals("t_indexed_primitive"))
					{
						if (octreeLevelCount >= 1)
						{	
								Log.e("t3x",  "Found Primitive in OCTREE counting " + getBaseName(xpp.getAttributeValue(null, "count")));	
							
							MeshObject obj;
							app.model.Mesh mesh;

							
							obj = octreeObjects.get(octreeMeshIndex);
							if (obj != null)
							{
							mesh = (app.model.Mesh)obj.getGeometry();
							
							currentPrimitiveGroup = mesh.getCurrentGroup();
							
							Primitive primitive = new Primitive();
							primitive.count = Integer.parseInt(getBaseName(xpp.getAttributeValue(null, "count")));
							primitive.type = Integer.parseInt(getBaseName(xpp.getAttributeValue(null, "type")));
							primitive.offset = Integer.parseInt(getBaseName(xpp.getAttributeValue(null, "startIndex")));
							currentPrimitiveGroup.primitives.add(primitive);
							}
						}
						else
							Log.e("t3x",  "Found Primitive in mesh counting " + getBaseName(xpp.getAttributeValue(null, "count")));	
					}
					else if (xpp.getName().equals("t_indexed_primitive_group"))
					{
						if (octreeLevelCount >= 1)
						{
							MeshObject obj;
							app.model.Mesh mesh;

							
							obj = octreeObjects.get(octreeMeshIndex);
							if (obj != null)
							{
								mesh = (app.model.Mesh)obj.getGeometry();
								currentPrimitiveGroup = new PrimitiveGroup();
								currentPrimitiveGroup.materialIndex = Integer.parseInt(getBaseName(xpp.getAttributeValue(null, "materialIndex")));
								mesh.addPrimitiveGroup(currentPrimitiveGroup);
								Log.e("t3x",  "Found Primitive Group in OCTREE with material index " + getBaseName(xpp.getAttributeValue(null, "materialIndex")));	
							}
						}
						else
							Log.e("t3x",  "Found Primitive Group in MESH with material index " + getBaseName(xpp.getAttributeValue(null, "materialIndex")));	
				    
					}
					else if (xpp.getName().equals("t_scene_graph_node"))
					{
						sceneGraphLevelCount++;
					
						if (sceneGraphLevelCount == 1)
								Log.e("t3x",  "INSIDE SCENE");	
					}
					else if (xpp.getName().equals("t_octree_node"))
					{
						octreeLevelCount++;
	
						if (octreeLevelCount == 1)
								Log.e("t3x",  "INSIDE OCTREE");	
						
						octreeMeshIndex = -1;
						octreeObjects.clear();
					}
				
				} // end if tag has just been opened
				else if (eventType == XmlPullParser.END_TAG) 
				{
					if (xpp.getName().equals("t_scene_graph_node"))
					{
						sceneGraphLevelCount--;
						if (sceneGraphLevelCount == 0)
								Log.e("t3x",  "OUTSIDE SCENE");	
					}
					else if (xpp.getName().equals("t_octree_node"))
					{
						octreeLevelCount--;
						if (octreeLevelCount == 0)
								Log.e("t3x",  "OUTSIDE OCTREE");	
						
						octreeMeshIndex = -1;
					}
					else if (xpp.getName().equals("t_texture_group"))
					{
						ItemSet group; 
						
						group = (ItemSet)textureGroups.get(currentTextureGroupKey);
                        if (group.units.size () == 0)
                        	Log.e("t3x",  "TEXTURE GROUP WITH NO TEXTURES");	
                    }	
					
				} // end if tag has just been closed
			
				eventType = xpp.next();
			} // end while it is not the end of the document
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} // end try/catch block
		
		
		// No path in this method returns false: an unopenable resource throws instead, and an
		// exception during parsing ends the loop but still reaches this return.
		return true;
	}
	
	
	
	//--------------------------------------------------------------------------------------
	// Returns the last path component, splitting on backslashes or else on slashes
	//--------------------------------------------------------------------------------------
	public String getFileName(String fullPath)
	{
		// The pattern matches a single backslash, so Windows-style paths split first:
		// models\car\body.vb gives body.vb.
		String[] token = fullPath.split("\\\\");
			
		if (token.length == 1)
			token = fullPath.split("/");
		
		// split drops trailing empty strings, so a/b/ yields b; a string made only of slashes
		// splits into an empty array and indexing it throws ArrayIndexOutOfBoundsException. A null
		// path throws NullPointerException.
		return token[token.length-1];
	}

	
	//--------------------------------------------------------------------------------------
	// Returns the last path component up to its first dot, as raw resources are named
	//--------------------------------------------------------------------------------------
	public String getFileStem(String fullPath)
	{
		// Same separator rules as getFileName.
		String[] token = fullPath.split("\\\\");
		
		if (token.length == 1)
			token = fullPath.split("/");
		
		String plainFile = token[token.length-1];
		// Splitting on dots keeps the part before the first one: body.part.vb gives body, and a
		// name without a dot comes back whole.
		String[] plainStem = plainFile.split("\\.");
		
		return plainStem[0];
	}
	
	
	//--------------------------------------------------------------------------------------
	// Cut the file name, drop dashes and underscores, turn zeros into 'o' and lowercase it
	//--------------------------------------------------------------------------------------
	public String normalizeTextureFile(String fullPath)
	{
		// Same last-component rule as getFileName, with the extension kept.
		String[] token = fullPath.split("\\\\");
		
		if (token.length == 1)
			token = fullPath.split("/");
		
		String resultString = token[token.length-1];
		
		// Replacements run in this order and before lowercasing: tex\Stone_Wall-0.PNG gives
		// StoneWallo.PNG, then stonewallo.png. Only the digit zero is replaced; a letter O is just
		// lowercased.
		resultString = resultString.replace("-", "").replace("_", "").replace("0", "o");
		
		return resultString.toLowerCase();
	}
	
	//--------------------------------------------------------------------------------------
	// Same as normalizeTextureFile, but also cut the extension
	//--------------------------------------------------------------------------------------
	public String normalizeFileStem(String fullPath)
	{
		// The extension is cut before the replacements, so tex\Stone_Wall-0.PNG gives stonewallo,
		// and everything from the first dot on is dropped.
		String[] token = fullPath.split("\\\\");
		
		if (token.length == 1)
			token = fullPath.split("/");
		
		String plainFile = token[token.length-1];
		String[] plainStem = plainFile.split("\\.");
		String resultString = plainStem[0];
		
		resultString = resultString.replace("-", "").replace("_", "").replace("0", "o");
		
		return resultString.toLowerCase();
	}
	
	
	//--------------------------------------------------------------------------------------
	// Returns the last path component of a name
	//--------------------------------------------------------------------------------------
	public String getBaseName(String basefile)
	{
		// Splits exactly as getFileName does and is applied to name, id and reference attributes:
		// scene/stone reduces to stone, so two names that share a last component become one key.
		String[] token = basefile.split("\\\\");
		
		if (token.length == 1)
			token = basefile.split("/");
		
		return token[token.length-1];
	}


	
};
