/*
 * Loads pictures from assets or drawable resources into GL textures and keeps two maps: key to
 * Texture for lookups, and Texture to source so any texture can be uploaded again. load returns
 * the cached texture for a key or makes a new one through upload. upload decodes the picture,
 * creates a GL name, sets linear filtering and edge clamping, and records the source. init uploads
 * every recorded source again, so existing Texture objects stay usable in a new context.
 */
package gl.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.config.CyririxComponent;
import app.config.CyririxEngine;
import app.config.ObjectTag;

/**
 * Engine module that loads textures from assets or drawables, uploads them to GL and keeps them
 * by key. Loading and init run on the GL thread.
 */
public class TextureCache extends CyririxComponent {
	public HashMap<String, Texture> textures = new HashMap<String, Texture>();
	/**
	 * Where each texture's picture comes from: an asset path (String) or a drawable id (Integer).
	 */
	public HashMap<Texture, Object> sources = new HashMap<Texture, Object>();

	public TextureCache(Context context, CyririxEngine engine) {
		super(context, engine);
	}

	/**
	 * Called by CyririxEngine.initGl for each new GL context: every cached texture gets a new GL
	 * name and its picture again.
	 */
	public void init() {
		// A source that no longer decodes makes upload return before setting textureId, so that
		// texture keeps its old id.
		for (Texture texture : this.sources.keySet())
			upload(texture, this.sources.get(texture));
	}

	/**
	 * returns the texture cached under key, or null
	 */
	public Texture get(String key) {
		return this.textures.get(key);
	}

	/**
	 * loads the drawable resource named resName under key; null when there is no such drawable
	 */
	public Texture loadDrawable(String key, String resName) {
		// getIdentifier returns 0 when no drawable has that name.
		int id = this.context.getResources().getIdentifier(resName, "drawable", this.context.getPackageName());
		if (id == 0)
			return null;
		return loadDrawable(key, id);
	}

	/**
	 * loads the drawable resource resId under key
	 */
	public Texture loadDrawable(String key, int resId) {
		// Boxed as an Integer so that upload tells a resource id from an asset path by its type.
		return load(key, Integer.valueOf(resId));
	}

	/**
	 * loads the asset at path under key; null when the asset cannot be read
	 */
	public Texture loadTextureFromAssets(String key, String path) {
		return load(key, path);
	}

	/**
	 * loads the asset at path with the path as its key
	 */
	public Texture loadBitmapByKey(String path) {
		return loadTextureFromAssets(path, path);
	}

	/**
	 * puts the picture of the asset at path into an existing texture, so every material using it
	 * shows the new picture
	 */
	public void addAssetBitmap(Texture texture, String path) {
		// The old GL name is freed first, and zero means no name was ever made.
		if (texture.textureId != 0)
			GLES20.glDeleteTextures(1, new int[] { texture.textureId }, 0);
		upload(texture, path);
	}

	/**
	 * true when the texture of every unit is uploaded
	 */
	public boolean areAvailable(ArrayList<TextureUnit> units) {
		// A null list counts as available, since there is nothing to wait for.
		if (units == null)
			return true;
		for (TextureUnit unit : units) {
			if (unit.texture == null || unit.texture.textureId == 0)
				return false;
		}
		return true;
	}

	/**
	 * A key already loaded gives its cached texture.
	 */
	public Texture load(String key, Object source) {
		// The key alone decides: a second call with the same key and a different source returns
		// the first texture. A failed upload stores nothing, so the next call tries again.
		Texture texture = this.textures.get(key);
		if (texture != null)
			return texture;
		texture = new Texture();
		if (!upload(texture, source))
			return null;
		this.textures.put(key, texture);
		return texture;
	}

	/**
	 * decodes the source and uploads it into the texture under a new GL name; an asset ending in
	 * .pkm is an ETC1 picture
	 */
	public boolean upload(Texture texture, Object source) {
		Bitmap bitmap = null;
		ETC1Util.ETC1Texture etc1 = null;
		// An Integer is a drawable id, and anything else is cast to String as an asset path.
		if (source instanceof Integer) {
			bitmap = BitmapFactory.decodeResource(this.context.getResources(), (Integer) source);
		} else {
			try (InputStream in = this.context.getAssets().open((String) source)) {
				// .pkm files are read as ETC1 compressed data and never decoded to a Bitmap.
				if (((String) source).endsWith(".pkm"))
					etc1 = ETC1Util.createTexture(in);
				else
					bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				CyririxEngine.logError("TextureCache", "cannot read " + source);
			}
		}
		// The decoders return null for pictures they cannot read, so this covers both bad data and
		// a read error.
		if (bitmap == null && etc1 == null)
			return false;

		int[] names = new int[1];
		GLES20.glGenTextures(1, names, 0);
		texture.textureId = names[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
		// Linear filtering without mipmaps plus clamping to edge also lets GLES 2 sample textures
		// whose sides are not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		if (etc1 != null) {
			// ETC1 has no alpha, so the data is uploaded as RGB 565.
			ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, etc1);
		} else {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// The pixels are in GL now, so the bitmap's memory is freed at once.
			bitmap.recycle();
		}
		// Recorded on every success, so after addAssetBitmap, init uploads from the newer path.
		this.sources.put(texture, source);
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		// Both maps are emptied together, so neither load nor init sees the old textures.
		this.textures.clear();
		this.sources.clear();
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
