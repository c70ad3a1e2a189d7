/*
 * Engine component that wraps geometry and materials in a MeshObject and then in a RenderNode. Its
 * overloads cover one part with one material, a mesh with a material list, and a group of parts
 * with a material list. Its lifecycle hooks and tag handling do nothing.
 */
package shader;

import android.content.Context;

import app.config.CyririxComponent;
import app.config.CyririxEngine;
import app.config.ObjectTag;
import app.mesh.MeshGroup;
import app.mesh.MeshPart;
import app.model.Mesh;
import app.model.MeshObject;
import app.render.RenderNode;
import app.storage.CachedPage;
import app.storage.PageList;

/**
 * Engine module that makes the scene's render nodes: a geometry with its material(s), wrapped in
 * a RenderNode.
 */
public class RenderNodeFactory extends CyririxComponent {

	public RenderNodeFactory(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	/**
	 * a node drawing one mesh part with one material
	 */
	public RenderNode createRenderNode(MeshPart part, CachedPage material) {
		// Each call builds a new MeshObject and node, so two calls with equal arguments give two
		// separate nodes.
		return new RenderNode(new MeshObject(part, material));
	}

	/**
	 * a node drawing a mesh whose primitive groups pick their materials from the list
	 */
	public RenderNode createMeshModel(Mesh mesh, PageList materials) {
		// The mesh and material list are passed straight to MeshObject; matching groups to
		// materials happens there.
		return new RenderNode(new MeshObject(mesh, materials));
	}

	/**
	 * a node drawing a group of mesh parts, part i with material i of the list
	 */
	public RenderNode createGroupModel(MeshGroup group, PageList materials) {
		// The group and list go in unchanged; this factory does not check that their sizes agree.
		return new RenderNode(new MeshObject(group, materials));
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void applyTag(ObjectTag tag) {
	}
}
