/*
 * Pairs a geometry with either one page or a page list. Each two-argument constructor sets one of
 * them and leaves the other null; which one is used depends on the geometry kind. visible starts
 * true, and apply is the hook a subclass overrides to set its own shader uniforms.
 */
package app.model;

import app.mesh.GeometryData;
import app.storage.CachedPage;
import app.storage.PageList;

/**
 * What a render node draws: a geometry with the page (material) it is drawn with, or, for batch
 * meshes and mesh groups, a page list indexed by primitive group or part.
 */
public class MeshObject {
    public GeometryData model = null;
    public CachedPage page = null;
    public PageList pageList = null;
    public boolean visible = true;

    /**
     * Leaves model, page and pageList null, so they must be set before drawing.
     */
    public MeshObject() {
    }

    public MeshObject(GeometryData model, CachedPage page) {
        this.model = model;
        this.page = page;
    }

    public MeshObject(GeometryData model, PageList pageList) {
        this.model = model;
        this.pageList = pageList;
    }

    public GeometryData getGeometry() {
        return model;
    }

    /**
     * Replaces only the geometry; page and page list keep their values, so they must still suit
     * the new geometry.
     */
    public void setMesh(GeometryData model) {
        this.model = model;
    }

    public CachedPage getCurrentPage() {
        return page;
    }

    public void setMaterial(CachedPage page) {
        this.page = page;
    }

    public PageList getMaterialGroup() {
        return pageList;
    }

    public void setMaterialGroup(PageList pageList) {
        this.pageList = pageList;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Called by MeshRenderer after the common uniforms are set, so a subclass can set its own
     * uniforms on the page's shader. The base object has none.
     */
    public void apply() {
    }
}
