package app.storage;

import android.content.Context;
import android.opengl.GLES20;

import app.config.ObjectTag;
import app.config.CyririxComponent;
import app.config.CyririxEngine;

import app.scene.ShaderProgram;

import gl.texture.ArrayTextureSet;
import gl.texture.Dependency;
import gl.texture.ItemSet;
import gl.texture.TextureUnit;

import java.util.HashMap;

/**
 * Keeps pages and page lists by alias and checks whether a page's owner and items are available.
 */
public class PageStore extends CyririxComponent {
	
	public static final String TAG = "c";

	public HashMap<String, CachedPage> pagesByName = null;
	public HashMap<String, PageList> listsByName = null;
	public int incrementalCount = 0;

	public PageStore(Context context, CyririxEngine engine) {
		super(context, engine);
		this.pagesByName = new HashMap<String, CachedPage>();
		this.listsByName = new HashMap<String, PageList>();
		this.incrementalCount = 0;
	}

	@Override
	public void reset() {

		super.reset();
		
		// Only the page map is emptied; the lists and the incremental counter are kept.
		this.pagesByName.clear();
	}

	@Override
	public void start() {
		// doing nothing
	}

	@Override
	public void stop() {
		// doing nothing
	}

	@Override
	public void applyTag(ObjectTag tag) {
		// CachedPage and its subclasses are registered under the tag's value; other tags are
		// ignored, except page lists, which are registered the same way.
		if (CachedPage.class.isAssignableFrom(tag.getClass())) {
			putPage(tag.getValue(), (CachedPage) tag);
		} else if (PageList.class.isAssignableFrom(tag.getClass())) {
			putList(tag.getValue(), (PageList) tag);
		}
	}

	// STORE ASSETS

	public void putPage(String alias, CachedPage page) {

		// An existing page with the same alias is replaced.
		this.pagesByName.put(alias, page);
	}

	public void putList(String alias, PageList list) {

		this.listsByName.put(alias, list);
	}

	// CREATE ASSETS

	public CachedPage createIncrementalPage(ShaderProgram program, TextureUnit[] units) {

		// Names run Incremental0, Incremental1 and so on. The counter advances only when the name
		// was free, so a taken name returns null and the next call tries the same name again.
		CachedPage page = createPageIfAbsent("Incremental" + Integer.toString(this.incrementalCount));
		if (page == null) {
			return null;
		}

		this.incrementalCount++;

		page.owner = program;
		page.payload = new ItemSet();
		
		// Units go in array order, and a null array throws.
		for (int i = 0; i < units.length; i++) {
			page.payload.units.add(units[i]);
		}

		return page;
	}

	/**
	 * Every create method returns null and leaves the stored page untouched when the alias is
	 * already registered.
	 */
	public CachedPage createPage(String alias, ShaderProgram program) {

		CachedPage page = createPageIfAbsent(alias);
		if (page == null) {
			return null;
		}

		page.owner = program;
		page.payload = new ItemSet();

		return page;
	}

	public CachedPage createPageWithContent(String alias, ShaderProgram program, ItemSet payload) {

		CachedPage page = createPageIfAbsent(alias);
		if (page == null) {
			return null;
		}

		page.owner = program;
		// The given payload is stored as it is, so later changes to it show in the page.
		page.payload = payload;

		return page;
	}

	public CachedPage createMaterial(String alias, ShaderProgram program, TextureUnit texture) {

		CachedPage page = createPageIfAbsent(alias);
		if (page == null) {
			return null;
		}

		page.owner = program;
		page.payload = new ItemSet();
		page.payload.units.add(texture);

		return page;
	}

	public CachedPage createPageWithItemPair(String alias, ShaderProgram program, TextureUnit texture0, TextureUnit texture1) {

		CachedPage page = createPageIfAbsent(alias);
		if (page == null) {
			return null;
		}

		page.owner = program;
		page.payload = new ItemSet();
		page.payload.units.add(texture0);
		page.payload.units.add(texture1);

		return page;
	}

	public CachedPage createPageWithItems(String alias, ShaderProgram program, TextureUnit[] textureArray) {

		CachedPage page = createPageIfAbsent(alias);
		if (page == null) {
			return null;
		}

		page.owner = program;
		page.payload = new ItemSet();

		for (int i = 0; i < textureArray.length; i++) {
			page.payload.units.add(textureArray[i]);
		}

		return page;
	}

	public PageList createList(String alias) {

		return createListIfAbsent(alias);
	}

	// ACCESS ASSETS

	public CachedPage findMaterial(String alias) {

		return this.pagesByName.get(alias);
	}

	public PageList getList(String alias) {

		return this.listsByName.get(alias);
	}

	public CachedPage createPageIfAbsent(String alias) {

		if (findMaterial(alias) != null) {
			return null;
		}

		// The page is registered before the caller fills its owner and payload. The map holds this
		// same object, so those later assignments are visible through findMaterial.
		CachedPage page = new CachedPage();
		page.setValue(alias);
		applyTag(page);
		return page;
	}

	public PageList createListIfAbsent(String alias) {

		if (getList(alias) != null) {
			return null;
		}

		PageList pl = new PageList();
		pl.setValue(alias);
		
		applyTag(pl);
		
		return pl;
	}

	// PAGER FUNCTIONS

	public boolean canAccess(CachedPage request) {

		// entry not bound as owner
		if (!engine.getShaderManager().programs.containsValue(request.owner)) {
			// An owner the shader manager does not hold is not bound, and the page is refused
			// before its items are checked.
			return false;
		}
		// No payload means there is nothing else to check.
		if (request.payload == null) {
			return true;
		}
		// ItemSet only
		boolean available = engine.getTextureCache().areAvailable(request.payload.units);
		// ArrayTextureSet
		if (request.payload instanceof ArrayTextureSet && ((ArrayTextureSet) request.payload).getDependencies() != null) {
			// The units of every dependency must be available as well. The loop does not stop
			// early, and one failing dependency makes the result false.
			for (Dependency d : ((ArrayTextureSet) request.payload).getDependencies()) {
				if (!engine.getTextureCache().areAvailable(d.units)) {
					available = false;
				}
			}
		}

		return available;
	}

	/**
	 * Makes the page current: its shader becomes the program in use and each texture unit of the
	 * page (and of its texture-array dependencies) gets its texture bound.
	 */
	public void bind(CachedPage page) {
		engine.getShaderManager().useProgram(page.owner);
		if (page.payload == null) {
			return;
		}
		for (TextureUnit unit : page.payload.units) {
			bindUnit(unit);
		}
		if (page.payload instanceof ArrayTextureSet) {
			for (Dependency d : ((ArrayTextureSet) page.payload).getDependencies()) {
				for (TextureUnit unit : d.units) {
					bindUnit(unit);
				}
			}
		}
	}

	/**
	 * The material of a font page: the page's texture (found, or loaded as a drawable) with the
	 * program, made once under the page name + "_MAT". Null when the texture cannot be loaded.
	 */
	public CachedPage loadPage(ShaderProgram program, String name) {
		CachedPage page = findMaterial(name + "_MAT");
		if (page != null)
			return page;
		gl.texture.Texture texture = engine.getTextureCache().get(name);
		if (texture == null)
			texture = engine.getTextureCache().loadDrawable(name, name);
		if (texture == null)
			return null;
		return createMaterial(name + "_MAT", program, new TextureUnit(texture, 0));
	}

	private void bindUnit(TextureUnit unit) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit.index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, unit.texture.getTextureId());
	}
}
