/*
 * A tag holding a list of cached pages, created empty on construction.
 */
package app.storage;

import app.config.ObjectTag;

import java.util.ArrayList;
import java.util.List;

public class PageList extends ObjectTag {
	
	public List<CachedPage> pages = null;

	public PageList() {
		super();
		this.pages = new ArrayList<CachedPage>();
	}
}
