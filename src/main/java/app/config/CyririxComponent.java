package app.config;

import android.content.Context;

/**
 * base class for Cyririx module component
 */
public abstract class CyririxComponent {
	public Context context = null;
	public CyririxEngine engine = null;
	
	/**
	 * component crafting
	 * 
	 * @param context
	 * @param cyririxEngine
	 */
	public CyririxComponent(Context context, CyririxEngine cyririxEngine){
		// Goes through the overridable setters, so subclass overrides run before the subclass's
		// own fields are initialized.
		setContext(context);
		setEngine(cyririxEngine);
	}
	
	/**
	 * component unloading method, clears the context and engine references
	 */
	public void reset(){
		// After this, getContext and getEngine return null until set again, and the component no
		// longer keeps the Context reachable.
		setContext(null);
		setEngine(null);
	}

	/**
	 * shows components execution context
	 * 
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * shows components set cyririx reference
	 * 
	 * @return
	 */
	public CyririxEngine getEngine() {
		return engine;
	}

	/**
	 * set components Android application context
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * set Cyririx reference
	 * @param cyririxEngine
	 */
	public void setEngine(CyririxEngine cyririxEngine) {
		this.engine = cyririxEngine;
	}
	
	// when the engine goes to or returns from background
	public abstract void start();
	public abstract void stop();
	
	/**
	 * apply a tag to object.
	 * @param tag
	 */
	public abstract void applyTag(ObjectTag tag);
}
