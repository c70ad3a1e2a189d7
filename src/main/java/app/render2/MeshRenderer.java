/*
 * Draws a scene graph with OpenGL ES 2.0. draw opens a frame on the engine's command handler,
 * walks the graph's items depth-first through drawNode, then closes the frame. Camera nodes set
 * the camera that later mesh nodes use, and mesh nodes go to one of four draw methods chosen by
 * geometry type. Each draw method binds a page's material, maps vertex streams to shader
 * attributes by name, sets samplers, texture arrays and transform uniforms, draws, then disables
 * the attributes it enabled. draw sets camera and renderContext on entry and clears them on exit,
 * so the draw methods depend on draw being in progress and a camera node coming earlier in the
 * walk.
 */
package app.render2;

import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import app.config.CyririxEngine;
import app.graphics.buffer.AttributeBuffer;
import app.render.state.RenderCommand;
import app.scene.ShaderProgram;
import app.storage.CachedPage;
import app.storage.PageList;
import app.camera.Camera;
import app.mesh.Asset;
import app.mesh.GeometryData;
import app.model.Mesh;
import app.mesh.MeshGroup;
import app.mesh.MeshPart;
import gl.texture.ArrayTextureSet;
import gl.texture.Dependency;
import gl.texture.TextureUnit;
import app.render.SceneGraph;
import app.render.SceneItem;
import app.model.MeshObject;
import app.render.DataNode;
import app.render.RenderNode;
import app.render.RenderQueue;
import app.render.SceneNode;
import app.geometry.PrimitiveGroup;
import app.mesh.VertexComponent;

public class MeshRenderer extends RenderPass {

	/**
	 * Set by the most recent visible camera node (type 2) met during the walk. Every draw method
	 * reads its viewProjection for u_MVPMatrix, so it stays null, and meshes are skipped, until a
	 * camera node has been visited.
	 */
	public Camera camera = null;
	/**
	 * The engine passed to the current draw call. The draw methods take the mesh factory, material
	 * manager and command handler from it.
	 */
	public CyririxEngine renderContext = null;
	
	/**
	 * Throws on the first pending error, so the loop body runs at most once. It returns quietly
	 * when glGetError reports GL_NO_ERROR.
	 */
	public static void checkGlError(String glOperation) {
	    int error;
	    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	        Log.e("xx", glOperation + ": glError " + error);
	        throw new RuntimeException(glOperation + ": glError " + error);
	    }
	}

	/**
	 * The camera is reset first so a camera from the previous call is never reused, and meshes
	 * before this graph's first camera node are skipped. The method always returns true.
	 */
	@Override
	public boolean draw(GL10 gl, CyririxEngine engine, SceneGraph graph) {
		
		// Clear cache
		
		this.camera = null;
		// Must be set before the command handler is fetched below, because the draw methods read
		// renderContext rather than the engine argument.
		this.renderContext = engine;
		
		// Open frame
		
		renderContext.getCommandHandler().begin();
		
		// Render
		
		for (int i = 0; i < graph.getItemCount(); i++) {
			// Top-level items are drawn in index order. Queues recurse inside drawNode, so a
			// camera set in one item applies to every later item.
			SceneItem item = graph.getItem(i);
			drawNode(gl, engine, item);
		}
		
		// Close frame
		
		renderContext.getCommandHandler().end();
		
		// Clear cache
		
		this.camera = null;
		// After this the draw methods cannot run, since renderContext is null outside draw.
		this.renderContext = null;
		
		// Return
		
		return true;
	}
	
	/**
	 * Handles geometry type 1, an Asset whose data is split into separate buffers, each tagged
	 * with a letter. Tags are matched ignoring case, so "v" and "V" both map to a_Position.
	 */
	public void drawFlat(GL10 gl, MeshObject mesh) {
		
		int location;
		
		BaseRenderer module = renderContext.getMeshFactory();
		
		// Bind default states
		
		module.unbindVertexBuffer();
		// Both buffers are unbound so no buffer left bound by an earlier mesh is in place while
		// setAttribPointer runs.
		module.unbindIndexBuffer();

		// Submit geometry vertex data
		
		Asset model = (Asset) mesh.getGeometry();
	
		// Set input vertex data components
		
		ShaderProgram shader = mesh.getCurrentPage().owner;
		// Counts texture-coordinate streams. The first T stream maps to a_Texture, the second to
		// a_Texture2, the third to a_Texture3.
		int index = 1;
		
		// The page's material is bound before the attribute pointers and uniforms below are set on
		// its shader.
		renderContext.getMaterialManager().bind(mesh.getCurrentPage());
		
		for (int i = 0; i < model.getBufferCount(); i++) {
			
			AttributeBuffer streamData = model.getBuffer(i);
			location = -1;
	
			if (streamData.getTag().equalsIgnoreCase("V")) {
				location = shader.getAttributeLocation("a_Position");
			}
			else if (streamData.getTag().equalsIgnoreCase("C")) {
				location = shader.getAttributeLocation("a_Color");
			}
			else if (streamData.getTag().equalsIgnoreCase("T")) {
				String texCoords = "a_Texture";
				if (index != 1) texCoords = texCoords + Integer.toString(index);
				location = shader.getAttributeLocation(texCoords);
				index++;
			}
			else if (streamData.getTag().equalsIgnoreCase("N")) {
				location = shader.getAttributeLocation("a_Normal");
			}
			else if (streamData.getTag().equalsIgnoreCase("G")) {
				location = shader.getAttributeLocation("a_Tangent");
			}
			else if (streamData.getTag().equalsIgnoreCase("B")) {
				location = shader.getAttributeLocation("a_Binormal");
			}
			
			// The location is passed on unchanged, including -1 for an unknown tag or for an
			// attribute the shader does not declare.
			module.setAttribPointer(streamData, location);
		}
		
		// Apply global state
		
		bindSamplers(mesh.getCurrentPage());
		bindTextureArrays(mesh.getCurrentPage());
		
		// The camera here is non-null, because drawNode only reaches this path after a camera
		// node.
		shader.setMatrix4("u_MVPMatrix", camera.viewProjection);		
		shader.setVec3("u_Offset", mesh.getGeometry().translation);
		shader.setVec3("u_Scale", mesh.getGeometry().scale);
		shader.setMatrix4("u_LocalMatrix", mesh.getGeometry().transform);
		
		// Apply material state
		
		mesh.apply();
		
		// Update shader uniforms
		
		shader.applyUniforms();
	
		// Render buffer vertices
		
		module.drawModel(model);
		
		// Clear input streams
		
		index = 1;
		
		// Repeats the same tag mapping in the same order, so the texture numbering matches the
		// setup pass and the same locations are disabled.
		for (int i = 0; i < model.getBufferCount(); i++) {
			
			AttributeBuffer streamData = model.getBuffer(i);
			location = -1;
	
			if (streamData.getTag().equalsIgnoreCase("V")) {
				location = shader.getAttributeLocation("a_Position");
			}
			else if (streamData.getTag().equalsIgnoreCase("C")) {
				location = shader.getAttributeLocation("a_Color");
			}
			else if (streamData.getTag().equalsIgnoreCase("T")) {
				String texCoords = "a_Texture";
				if (index != 1) texCoords = texCoords + Integer.toString(index);
				location = shader.getAttributeLocation(texCoords);
				index++;
			}
			else if (streamData.getTag().equalsIgnoreCase("N")) {
				location = shader.getAttributeLocation("a_Normal");
			}
			else if (streamData.getTag().equalsIgnoreCase("G")) {
				location = shader.getAttributeLocation("a_Tangent");
			}
			else if (streamData.getTag().equalsIgnoreCase("B")) {
				location = shader.getAttributeLocation("a_Binormal");
			}
			
			if (location != -1) module.disableAttrib(location);
		}
		
	}
	
	/**
	 * Handles geometry type 3, a Mesh whose primitive groups share one vertex buffer. The index
	 * buffer is bound from that same buffer object.
	 */
	public void drawMeshBatch(GL10 gl, MeshObject mesh) {

		Mesh model;
        PrimitiveGroup group;
		
		BaseRenderer module = renderContext.getMeshFactory();
		
		// Submit geometry vertex buffer
		
		model = (Mesh) mesh.getGeometry();
		
		module.bindVertexBuffer(model.getVertexBuffer());
		
		module.bindIndexBuffer(model.getVertexBuffer());
		
		int index;
		
		// Draw primitive groups
		
		for (int j = 0; j < model.getGroupCount(); j++) {
			
			int location = -1;
			
			group = model.getGroup(j);
			// Groups refer to pages by materialIndex, so several groups may share a page. The index
			// must be inside the page list.
			CachedPage page = mesh.getMaterialGroup().pages.get(group.materialIndex);
			ShaderProgram shader = page.owner;
			
			renderContext.getMaterialManager().bind(page);
			
			// Set input vertex data components
			
			index = 1;
			// The attributes are set again for each group because each group's page can carry a
			// different shader, so locations can differ.
			for (int i = 0; i < model.getVertexBuffer().getAttributes().getAttributeCount(); i++) {
				
				VertexComponent streamData = model.getVertexBuffer().getAttributes().getAttribute(i);
				location = -1;
	
				// Component types map to shader attributes as follows: 1 is position, 2 normal, 4
				// texture, 8 color, 16 tangent and 32 binormal. Any other type keeps -1 and is
				// skipped.
				if (streamData.type == 1) {
					location = shader.getAttributeLocation("a_Position");
				}
				else if (streamData.type == 8) {
					location = shader.getAttributeLocation("a_Color");
				}
				else if (streamData.type == 16) {
					location = shader.getAttributeLocation("a_Tangent");
				}
				else if (streamData.type == 32) {
					location = shader.getAttributeLocation("a_Binormal");
				}
				else if (streamData.type == 4) {
					String texCoords = "a_Texture";
					if (index != 1) texCoords = texCoords + Integer.toString(index);
					location = shader.getAttributeLocation(texCoords);
					index++;
				}
				else if (streamData.type == 2) {
					location = shader.getAttributeLocation("a_Normal");
				}
				
				// Each attribute is given the vertex size as stride, reading interleaved
				// components from the one bound buffer.
				if (location != -1) module.setInstanceAttrib(streamData, location, model.getVertexBuffer().getAttributes().getVertexSize());
			}
			
			// Apply global state
			
			bindSamplers(page);
			bindTextureArrays(page);
			
			shader.setMatrix4("u_MVPMatrix", camera.viewProjection);
			shader.setVec3("u_Offset", mesh.getGeometry().translation);
			shader.setVec3("u_Scale", mesh.getGeometry().scale);
			shader.setMatrix4("u_LocalMatrix", mesh.getGeometry().transform);
			
			// Apply material state
			
			mesh.apply();
			
			// Update shader uniforms
			
			shader.applyUniforms();
		
			// Render submeshes
			
			for (int i = 0; i < group.primitives.size(); i++) {
				// Each primitive range of the group is drawn from the shared index buffer, using
				// the state set above.
				module.drawRange(group.primitives.get(i));
			}
			
			// Clear input streams
			
			index = 1;
			for (int i = 0; i < model.getVertexBuffer().getAttributes().getAttributeCount(); i++) {
				
				VertexComponent streamData = model.getVertexBuffer().getAttributes().getAttribute(i);
				location = -1;
	
				if (streamData.type == 1) {
					location = shader.getAttributeLocation("a_Position");
				}
				else if (streamData.type == 8) {
					location = shader.getAttributeLocation("a_Color");
				}
				else if (streamData.type == 16) {
					location = shader.getAttributeLocation("a_Tangent");
				}
				else if (streamData.type == 32) {
					location = shader.getAttributeLocation("a_Binormal");
				}
				else if (streamData.type == 4) {
					String texCoords = "a_Texture";
					if (index != 1) texCoords = texCoords + Integer.toString(index);
					location = shader.getAttributeLocation(texCoords);
					index++;
				}
				else if (streamData.type == 2) {
					location = shader.getAttributeLocation("a_Normal");
				}
				
				if (location != -1) module.disableAttrib(location);
			}
		}
		
		// The index buffer is unbound once, after all groups are drawn. The vertex buffer is left
		// bound.
		module.unbindIndexBuffer();
	}
	
	/**
	 * Handles geometry type 4, a MeshGroup of parts, each with its own buffer. Part j always uses
	 * page j, so the page list needs at least as many pages as there are parts.
	 */
	public void drawMeshParts(GL10 gl, MeshObject mesh) {
		
		int location;
		
		MeshGroup group;
		MeshPart part;
        
		BaseRenderer module = renderContext.getMeshFactory();

		group = (MeshGroup) mesh.getGeometry();
		PageList pageList = mesh.getMaterialGroup();
		
		// Draw primitive groups
		
		for (int j = 0; j < group.getPartCount(); j++) {
			
			location = -1;
			// Reset for each part so every part's first texture stream maps to a_Texture again.
			int index = 1;
		
			part = group.getParts().get(j);
			CachedPage page = pageList.pages.get(j);
			ShaderProgram shader = page.owner;
    
			// Bind default states
			
			renderContext.getMaterialManager().bind(page);
			
			// Each part's buffer is bound here and unbound at the end of the iteration, so no part
			// reads another part's buffer.
			module.bindVertexBuffer(part.getGeometry());
			
			// Set input vertex data components
			
			for (int i = 0; i < part.getGeometry().getAttributes().getAttributeCount(); i++) {
				
				VertexComponent streamData = part.getGeometry().getAttributes().getAttribute(i);
				location = -1;
	
				if (streamData.type == 1) {
					location = shader.getAttributeLocation("a_Position");
				}
				else if (streamData.type == 8) {
					location = shader.getAttributeLocation("a_Color");
				}
				else if (streamData.type == 16) {
					location = shader.getAttributeLocation("a_Tangent");
				}
				else if (streamData.type == 32) {
					location = shader.getAttributeLocation("a_Binormal");
				}
				else if (streamData.type == 4) {
					String texCoords = "a_Texture";
					if (index != 1) texCoords = texCoords + Integer.toString(index);
					location = shader.getAttributeLocation(texCoords);
					index++;
				}
				else if (streamData.type == 2) {
					location = shader.getAttributeLocation("a_Normal");
				}
				
				if (location != -1) module.setInstanceAttrib(streamData, location, part.getGeometry().getAttributes().getVertexSize());
			}
			
			// Apply global state
			
			bindSamplers(page);
			bindTextureArrays(page);
			
			shader.setMatrix4("u_MVPMatrix", camera.viewProjection);
			// The transform uniforms come from the whole group's geometry, not from the part, so
			// all parts share one placement.
			shader.setVec3("u_Offset", mesh.getGeometry().translation);
			shader.setVec3("u_Scale", mesh.getGeometry().scale);
			shader.setMatrix4("u_LocalMatrix", mesh.getGeometry().transform);
			
			// Apply material state
			
			mesh.apply();
			
			// Update shader uniforms
			
			shader.applyUniforms();
		
			// Render submeshes
			
			module.drawIndexedBuffer(part.getGeometry());
			
			// Clear input streams
			
			index = 1;
			for (int i = 0; i < part.getGeometry().getAttributes().getAttributeCount(); i++) {
				
				VertexComponent streamData = part.getGeometry().getAttributes().getAttribute(i);
				location = -1;
	
				if (streamData.type == 1) {
					location = shader.getAttributeLocation("a_Position");
				}
				else if (streamData.type == 8) {
					location = shader.getAttributeLocation("a_Color");
				}
				else if (streamData.type == 16) {
					location = shader.getAttributeLocation("a_Tangent");
				}
				else if (streamData.type == 32) {
					location = shader.getAttributeLocation("a_Binormal");
				}
				else if (streamData.type == 4) {
					String texCoords = "a_Texture";
					if (index != 1) texCoords = texCoords + Integer.toString(index);
					location = shader.getAttributeLocation(texCoords);
					index++;
				}
				else if (streamData.type == 2) {
					location = shader.getAttributeLocation("a_Normal");
				}
				
				if (location != -1) module.disableAttrib(location);
			}
			
			// Unbind buffers
			
			module.unbindVertexBuffer();
			module.unbindIndexBuffer();
		}
	}
	
	/**
	 * Chooses the draw path from the geometry type. Types other than 1 to 4 draw nothing.
	 */
	public void drawGeometry(GL10 gl, MeshObject mesh) {

		// Get geometry
		
		GeometryData model = mesh.getGeometry();
		
		// Check model type
		
		if (model.getType() == 1) {
			drawFlat(gl, mesh);
		}
		else if (model.getType() == 2) {
			drawTextured(gl, mesh);
		}
		else if (model.getType() == 3) {
			drawMeshBatch(gl, mesh);
		}
		else if (model.getType() == 4) {
			drawMeshParts(gl, mesh);
		}
		
	}
	
	/**
	 * Draws one node and, for queues, its subtree. An invisible node returns at once, which also
	 * hides every descendant of a queue.
	 */
	public void drawNode(GL10 gl, CyririxEngine engine, SceneItem node) {
		
		int i;
		
		// Check nodes
		
		if (node.isVisible() == false) return;
		
		// Render current node
		
		switch (node.getType()) {
		
		// Render cameras
		
		case 2:
			// The camera is updated before it is handed to the command handler and before any
			// later mesh reads its viewProjection.
			this.camera = ((SceneNode) node).getCamera();
			camera.update();
			
			engine.getCommandHandler().setCamera(camera);
			break;
		
		// Render meshes
		
		case 1:
			// A mesh met before any camera node is skipped without an error.
			if (camera == null) {
				// No camera is assigned to renderer !!!
			}
			else {
				// While the command handler is paused, meshes are skipped, but camera updates and
				// command submissions still go ahead.
				if (renderContext.getCommandHandler().isPaused() == false) {
					MeshObject mesh = ((RenderNode) node).getMeshObject();
					
					// The mesh object has its own visibility flag, separate from the node's.
					if (mesh.isVisible()) {
						drawGeometry(gl, mesh);
					}					
				}
			}
			break;
		
		// Submit commands
		
		case 0:
			// Commands are submitted in walk order, between the meshes that come before and after
			// them in the graph.
			RenderCommand command = ((DataNode) node).getCommand();
			
			engine.getCommandHandler().submit(command);
			break;
		
		// Render child nodes
		
		case 3:
			// The queue's items are drawn recursively in index order, so nesting depth sets the
			// recursion depth.
			RenderQueue queue = (RenderQueue) node;

			if (queue.isVisible()) {
				for (i = 0; i < queue.getItemCount(); i++) {
					SceneItem item = queue.getItem(i);
					
					drawNode(gl, engine, item);
				}
			}
			break;
		}
		
	}
	
	/**
	 * Handles geometry type 2, a single MeshPart drawn with the mesh's current page. Its buffer is
	 * bound here and not unbound afterwards.
	 */
	public void drawTextured(GL10 gl, MeshObject mesh) {

		int location;
		MeshPart model;
        
		BaseRenderer module = renderContext.getMeshFactory();

		model = (MeshPart) mesh.getGeometry();
    
		// Bind default states
		
		ShaderProgram shader = mesh.getCurrentPage().owner;
		
		renderContext.getMaterialManager().bind(mesh.getCurrentPage());
		
		module.bindVertexBuffer(model.getGeometry());
		
		// Set input vertex data components
		
		int index = 1;
		
		// Uses the same component-type mapping and texture numbering as the other indexed paths.
		for (int i = 0; i < model.getGeometry().getAttributes().getAttributeCount(); i++) {
			
			VertexComponent streamData = model.getGeometry().getAttributes().getAttribute(i);
			location = -1;

			if (streamData.type == 1) {
				location = shader.getAttributeLocation("a_Position");
			}
			else if (streamData.type == 8) {
				location = shader.getAttributeLocation("a_Color");
			}
			else if (streamData.type == 16) {
				location = shader.getAttributeLocation("a_Tangent");
			}
			else if (streamData.type == 32) {
				location = shader.getAttributeLocation("a_Binormal");
			}
			else if (streamData.type == 4) {
				String texCoords = "a_Texture";
				if (index != 1) texCoords = texCoords + Integer.toString(index);
				location = shader.getAttributeLocation(texCoords);
				index++;
			}
			else if (streamData.type == 2) {
				location = shader.getAttributeLocation("a_Normal");
			}
			
			// Attributes the shader does not declare (location -1) are left out.
			if (location != -1) module.setInstanceAttrib(streamData, location, model.getGeometry().getAttributes().getVertexSize());
		}
		
		// Apply global state
		
		bindSamplers(mesh.getCurrentPage());
		bindTextureArrays(mesh.getCurrentPage());
		
		shader.setMatrix4("u_MVPMatrix", camera.viewProjection);
		shader.setVec3("u_Offset", mesh.getGeometry().translation);
		shader.setVec3("u_Scale", mesh.getGeometry().scale);
		shader.setMatrix4("u_LocalMatrix", mesh.getGeometry().transform);
		
		// Apply material state
		
		mesh.apply();
		
		// Update shader uniforms 
		
		shader.applyUniforms();
		
		// Render mesh geometry
		
		module.drawIndexedBuffer(model.getGeometry());
	
		// Clear input streams
		
		index = 1;
		// Walks the components again in the same order, so exactly the locations enabled above are
		// disabled.
		for (int i = 0; i < model.getGeometry().getAttributes().getAttributeCount(); i++) {
			
			VertexComponent streamData = model.getGeometry().getAttributes().getAttribute(i);
			location = -1;

			if (streamData.type == 1) {
				location = shader.getAttributeLocation("a_Position");
			}
			else if (streamData.type == 8) {
				location = shader.getAttributeLocation("a_Color");
			}
			else if (streamData.type == 16) {
				location = shader.getAttributeLocation("a_Tangent");
			}
			else if (streamData.type == 32) {
				location = shader.getAttributeLocation("a_Binormal");
			}
			else if (streamData.type == 4) {
				String texCoords = "a_Texture";
				if (index != 1) texCoords = texCoords + Integer.toString(index);
				location = shader.getAttributeLocation(texCoords);
				index++;
			}
			else if (streamData.type == 2) {
				location = shader.getAttributeLocation("a_Normal");
			}
			
			if (location != -1) module.disableAttrib(location);
		}
		
    }
	
	/**
	 * Points each texture unit's sampler uniform at that unit. For example, unit index 0 sets
	 * s_Texture to 0, and unit index 2 sets s_Texture3 to 2. A null page, payload or unit list
	 * means nothing is set.
	 */
	public void bindSamplers(CachedPage page) {
		
		if (page == null) return;
		if (page.payload == null) return;
		if (page.payload.units == null) return;
		
		for (int i = 0; i < page.payload.units.size(); i++) {
			TextureUnit unit = page.payload.units.get(i);

			String sampler = "s_Texture";
			if (unit.index > 0) sampler = sampler + Integer.toString(unit.index + 1);
			
			page.owner.setSampler(sampler, unit.index);
		}
	}
	
	/**
	 * Only ArrayTextureSet payloads are handled. Dependency i sets an int array of its units'
	 * indices. For example, dependency 1 with units of index 3 and 4 sets "l_Texture2[0]" to {3,
	 * 4}.
	 */
	public void bindTextureArrays(CachedPage page) {
		
		if (page == null) return;
		if (page.payload == null) return;
		if (page.payload instanceof ArrayTextureSet == false) return;
		if (((ArrayTextureSet) page.payload).getDependencies() == null) return; 
		
		for (int i = 0; i < ((ArrayTextureSet) page.payload).getDependencies().size(); i++) {
			
			Dependency source = ((ArrayTextureSet) page.payload).getDependencies().get(i);
			
			String uniform = "l_Texture";
			if (i > 0) uniform = uniform + Integer.toString(i + 1);
			
			// A dependency with no units is skipped, so its uniform keeps whatever value it
			// already had.
			if (source.units.size() > 0) {
				int[] units = new int[source.units.size()];
				uniform = uniform + "[0]";
				
				for (int j = 0; j < source.units.size(); j++) {
					units[j] = source.units.get(j).index;
				}
				
				page.owner.setIntArray(uniform, units);
			}
		}
	}
	
}
