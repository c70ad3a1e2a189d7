package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import app.render.state.CommandHandler;
import app.render.state.GlStateApplier;
import app.render.state.GlStateApplierLegacy;
import app.render2.Gles2IndexedRenderer;
import app.render2.Gles2Renderer;
import app.render2.BaseRenderer;
import app.scene.GLShaderManager;
import app.scene.PrimaryShaderManager;
import app.scene.SecondaryShaderManager;
import app.storage.PageStore;
import app.storage.PrimaryPageStore;
import app.storage.SecondaryPageStore;
import app.widget.UiBuilder;
import audio.SoundManager;
import bluetooth.NetworkModule;
import camera.FontRegistry;
import stats.StatsModule;
import gl.texture.PrimaryTextureCache;
import gl.texture.TextureCache;
import gl.texture.TextureManager;
import preferences.PreferencesModule;
import resource.Resource;
import resource.ResourceModule;
import shader.RenderNodeFactory;
import render.framebuffer.FramebufferManager;
import render.framebuffer.Gles20FramebufferManager;
import render.framebuffer.Gles30FramebufferManager;
import render.support.BackgroundLoader;
import render.support.ResourceLoader;
import ui.Screen;
import ui.ScreenManager;

/**
 * The Cyririx engine. Owns and drives all of its modules.
 */
public class CyririxEngine {
	/**
	 * Module fields stay null until createModules runs and are nulled again by destroy; methods
	 * other than initGl check them for null before use.
	 */
	public SoundManager            audioModule = null;
	public PageStore               materialManager = null;
	public TextureCache            textureCache = null;
	public GLShaderManager         shaderManager = null;
	public FontRegistry            fontRegistry = null;
	public FramebufferManager framebufferManager = null;
	public BaseRenderer            meshFactory = null;
	public RenderNodeFactory       renderNodeFactory = null;
	public ScreenManager           screenManager = null;
	public ResourceModule          resourceModule = null;
	public PreferencesModule       preferencesModule = null;
	public UiBuilder                 uiBuilder = null;
	public NetworkModule               networkModule = null;
	public StatsModule             statsModule = null;
	public CommandHandler          commandHandler = null;


	public int width = 0, height = 0;
	public GL10 gl = null;
	public boolean surfaceReady = false;
	public ResourceLoader          resourceLoader = null;
	public BackgroundLoader backgroundLoader = null;
	/**
	 * volatile so a write from one thread is seen by threads calling isRunning without locking.
	 */
	public volatile boolean running = false;

	public Context context = null;

	public static boolean initialized = false;
	/**
	 * Chooses the module implementations in createModules; only 1 and 2 are handled, so set it
	 * before that call.
	 */
	public int variant = 1;
	public GLSurfaceView surfaceView = null;


	/**
	 * Creates the engine with its loaders and loads the native physics library.
	 * 
	 * @param context - android application context
	 */
	public CyririxEngine(Context context){
		// Construction throws UnsatisfiedLinkError when the native tychephysics library cannot be
		// loaded; the loaders are already built by then.
		this.context = context;

		// enable resource loading
		this.resourceLoader = new ResourceLoader(context, this);
		
		// enable resource loading in background
		this.backgroundLoader = new BackgroundLoader(context, this);

		// bind the physics to physics library
		System.loadLibrary("tychephysics");
	}

	/**
	 * Logs an error in cyririx. 
	 * 
	 * @param tag
	 * @param message
	 */
	public static void logError(String tag, String message){
		Log.e(tag, message);
	}

	/**
	 * retrieve the pixel width of the surface 
	 */
	public int getWidth(){
		return width;
	}


	/**
	 * creates an instance of all the modules, the first ones depending on the variant
	 */
	public void createModules(Context context){
		// Any variant other than 1 or 2 leaves materialManager, textureCache, shaderManager, framebufferManager,
		// meshFactory and commandHandler null, and initGl then fails on them.
		if(this.variant == 1)
		{
			this.materialManager = new PrimaryPageStore(context, this);

			this.textureCache = new PrimaryTextureCache(context, this);
			this.shaderManager = new PrimaryShaderManager(context, this);
			this.framebufferManager = new Gles20FramebufferManager(context, this);


			this.meshFactory = new Gles2Renderer(context, this);

			this.commandHandler = new GlStateApplier(context, this);
		}
		else if(this.variant == 2)
		{
			this.materialManager = new SecondaryPageStore(context, this);

			this.textureCache = new TextureManager(context, this);
			this.shaderManager = new SecondaryShaderManager(context, this);
			this.framebufferManager = new Gles30FramebufferManager(context, this);

			this.meshFactory = new Gles2IndexedRenderer(context, this);

			this.commandHandler = new GlStateApplierLegacy(context, this);
		}

		// Created for every variant, after the variant-specific modules.
		this.audioModule = new SoundManager(context, this);


		this.renderNodeFactory = new RenderNodeFactory(context, this);

		this.screenManager = new ScreenManager(context, this);

		this.resourceModule = new ResourceModule(context, this);

		// set the preferences module
		this.preferencesModule = new PreferencesModule(context, this);

		// set the font registry
		this.fontRegistry = new FontRegistry(context, this);

		// set the UI builder
		this.uiBuilder = new UiBuilder(context, this);

		// set the network module
		this.networkModule = new NetworkModule(context, this);

		// set the stats module
		this.statsModule = new StatsModule(context, this);
	}


	/**
	 * returns true if the OpenGl surface is ready
	 * 
	 * @return
	 */
	public boolean isSurfaceReady(){
		return this.surfaceReady;
	}

	/**
	 * returns true if the engine is running
	 * 
	 * @return
	 */
	public boolean isRunning(){
		return this.running;
	}


	/**
	 * Null checks let this run before createModules and after destroy; running is cleared only
	 * after every module has been called.
	 */
	public void pause(){
		// start all modules
		if(this.audioModule != null)
			this.audioModule.start();
		if(this.materialManager != null)
			this.materialManager.start();
		if(this.textureCache != null)
			this.textureCache.start();
		if(this.shaderManager != null)
			this.shaderManager.start();
		if(this.framebufferManager != null)
			this.framebufferManager.start();
		if(this.renderNodeFactory != null)
			this.renderNodeFactory.start();
		if(this.screenManager != null)
			this.screenManager.start();
		if(this.resourceModule != null)
			this.resourceModule.start();
		if(this.meshFactory != null)
			this.meshFactory.start();
		if(this.preferencesModule != null)
			this.preferencesModule.start();
		if(this.fontRegistry != null)
			this.fontRegistry.start();
		if(this.uiBuilder != null)
			this.uiBuilder.start();
		if(this.networkModule != null)
			this.networkModule.start();
		if(this.statsModule != null)
			this.statsModule.start();

		// engine not running after pausing
		this.running = false;
	}


	/**
	 * Unlike drawFrame, renders through render(gl) and never consumes the surfaceReady flag.
	 */
	public void renderScreen(GL10 gl){
		// attach effects in modules
		if (this.uiBuilder != null)
			this.uiBuilder.attachAll();

		// go render the screen
		if (this.screenManager != null)
		{
			this.screenManager.render(gl);
		}
	}



	/**
	 * Same null-guarded walk as pause; running is set only after every module has been called.
	 */
	public void resume(){
		// stop all modules
		if(this.audioModule != null)
			this.audioModule.stop();
		if(this.materialManager != null)
			this.materialManager.stop();
		if(this.textureCache != null)
			this.textureCache.stop();
		if(this.shaderManager != null)
			this.shaderManager.stop();
		if(this.framebufferManager != null)
			this.framebufferManager.stop();
		if(this.renderNodeFactory != null)
			this.renderNodeFactory.stop();
		if(this.screenManager != null)
			this.screenManager.stop();
		if(this.resourceModule != null)
			this.resourceModule.stop();
		if(this.preferencesModule != null)
			this.preferencesModule.stop();
		if(this.meshFactory != null)
			this.meshFactory.stop();
		if(this.fontRegistry != null)
			this.fontRegistry.stop();
		if(this.uiBuilder != null)
			this.uiBuilder.stop();
		if(this.networkModule != null)
			this.networkModule.stop();
		if(this.statsModule != null)
			this.statsModule.stop();

		// engine running after resuming
		this.running = true;
	}


	public void setSurfaceView(GLSurfaceView surfaceView) {
		this.surfaceView  = surfaceView;
	}

	public void setSurfaceReady(boolean surfaceReady) {
		this.surfaceReady = surfaceReady;
	}

	public void setSize(int width, int height) {
		this.width = width;

		this.height = height;
	}


	public void setVariant(int variant) {
		this.variant = variant;
	}



	/**
	 * Sets the listener for touch events on the surface view.
	 * 
	 * @param uiPage - the touch listener
	 */
	public void setTouchListener(Screen uiPage) {
		// Does nothing until setSurfaceView has been called, and again after destroy clears the
		// view.
		if(this.surfaceView != null) {
			this.surfaceView.setOnTouchListener(uiPage);
		}
	}


	public void drawFrame(GL10 gl) {
		// attach effects in modules
		if(this.uiBuilder != null)
			this.uiBuilder.attachAll();

		// go render current screen
		if(this.screenManager != null)
		{
			// surfaceReady is a one-shot signal from initGl or setGl: the first frame after it
			// forces a full redraw, then the flag is cleared so later frames draw normally.
			if(this.isSurfaceReady())
			{
				this.screenManager.enableForceRedraw();
				this.setSurfaceReady(false);
			}
			this.screenManager.renderCurrent(gl);
		}
	}


	/**
	 * update the current screen
	 */
	public void update(){
		// attach effects in modules
		if(this.uiBuilder != null)
			this.uiBuilder.attachAll();

		// go update current screen
		if(this.screenManager != null)
			this.screenManager.updateCurrent();
	}


	/**
	 * initializes the engine in OpenGl thread. 
	 * 
	 * @param gl
	 */
	public void initGl(GL10 gl){
		// not initialized once
		if(this.gl == null)
		{
			// Requires createModules to have run, since getTextureCache and getFramebufferManager are used
			// without null checks. On this first call surfaceReady stays false.
			this.gl = gl;
			// initialize cyririx texture cache
			this.getTextureCache().init();
			this.getFramebufferManager().initLimits();
		}
		else
		{
			// A later call comes from a recreated surface: cached program and binding state are
			// cleared, then gl is replaced and the next drawFrame forces a full redraw.
			this.getTextureCache().init();
			this.getShaderManager().clearCurrentProgram();
			this.getFramebufferManager().initLimits();
			this.getFramebufferManager().unbindIfBound();
			this.gl = gl;
			this.setSurfaceReady(true);
		}
	}


	/**
	 * sets the GL and marks the surface as ready
	 * 
	 * @param gl
	 */
	public void setGl(GL10 gl){
		// Marks the surface ready like a repeated initGl, without resetting any module state.
		this.gl = gl;
		setSurfaceReady(true);
	}


	/**
	 * retrieves a resource by name.
	 * 
	 * @param name -  the resource name
	 * @return - returns the resource or null if there is no resource module
	 */
	public Resource getResource(String name) {
		// Returns null before createModules and after destroy, when there is no resource module.
		if (this.getResourceModule() == null)
			return null;
		else
			return this.getResourceModule().getResource(name);
	}


	/**
	 * destroys the engine - resets the modules and loaders and drops their references
	 */
	public void destroy(){
		// clear the surface reference
		this.running = false;
		// running was cleared above so isRunning reads false during teardown; dropping the view
		// makes setTouchListener a no-op from here on.
		this.surfaceView = null;

		// delete the contents from modules
		if(this.audioModule != null)
			this.audioModule.reset();
		if(this.materialManager != null)
			this.materialManager.reset();
		if(this.textureCache != null)
			this.textureCache.reset();
		if(this.shaderManager != null)
			this.shaderManager.reset();
		if(this.framebufferManager != null)
			this.framebufferManager.reset();
		if(this.renderNodeFactory != null)
			this.renderNodeFactory.reset();
		if(this.screenManager != null)
			this.screenManager.reset();
		if(this.resourceModule != null)
			this.resourceModule.reset();
		if(this.meshFactory != null)
			this.meshFactory.reset();
		if(this.preferencesModule != null)
			this.preferencesModule.reset();
		if(this.fontRegistry != null)
			this.fontRegistry.reset();
		if(this.uiBuilder != null)
			this.uiBuilder.reset();
		if(this.commandHandler != null)
			this.commandHandler.release();
		if(this.networkModule != null)
			this.networkModule.reset();
		if(this.statsModule != null)
			this.statsModule.reset();


		// stop loading
		this.resourceLoader.stop();

		// Only the loaders are used without a null check and are nulled below, so destroy may run
		// once per engine.
		this.backgroundLoader.stop();

		// delete modules
		this.audioModule = null;
		this.materialManager = null;
		this.textureCache = null;
		this.shaderManager = null;
		this.framebufferManager = null;
		this.renderNodeFactory = null;
		this.screenManager = null;
		this.resourceModule = null;
		this.preferencesModule = null;
		this.meshFactory = null;
		this.fontRegistry = null;
		this.uiBuilder = null;
		this.commandHandler = null;
		this.networkModule = null;
		this.statsModule = null;
		this.resourceLoader = null;
		this.backgroundLoader = null;
	}


	public BackgroundLoader getBackgroundLoader(){
		return this.backgroundLoader;
	}

	public SoundManager getAudio(){
		return this.audioModule;
	}

	public CommandHandler getCommandHandler(){
		return this.commandHandler;
	}


	/**
	 * get the Context of the Cyririx
	 * 
	 * @return
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * get the variant of the engine
	 * 
	 * @return
	 */
	public int getVariant(){
		return this.variant;
	}

	/**
	 * returns the font registry
	 * 
	 * @return
	 */
	public FontRegistry getFontRegistry(){
		return this.fontRegistry;
	}


	/**
	 * gets the framebuffer manager
	 * @return
	 */
	public FramebufferManager getFramebufferManager(){
		return framebufferManager;
	}


	/**
	 * returns the statistics module
	 * 
	 * @return
	 */
	public StatsModule getStatsModule(){
		return this.statsModule;
	}




	/**
	 * gets the material manager
	 * 
	 * @return
	 */
	public PageStore getMaterialManager() {
		return materialManager;
	}

	/**
	 * returns the resource loader
	 * @return
	 */
	public ResourceLoader getResourceLoader(){
		return resourceLoader;
	}

	/**
	 * returns the network module
	 * @return
	 */
	public NetworkModule getNetwork(){
		return this.networkModule;
	}

	public PreferencesModule getPreferencesModule(){
		return preferencesModule;
	}

	/**
	 * gets the preferences by name in default mode
	 * @param name - the name of the preferences
	 * @return
	 */
	public SharedPreferences getSharedPreferences(String name){
		// Null without a context. The preferences module is recreated on demand, so this still
		// works after destroy, which keeps the context.
		if(this.context == null)
			return null;

		if(this.getPreferencesModule() == null)
			this.preferencesModule = new PreferencesModule(this.context, this);

		return this.preferencesModule.getPreferences(name);
	}

	public BaseRenderer getMeshFactory() {
		return meshFactory;
	}

	public ResourceModule getResourceModule() {
		return resourceModule;
	}


	public RenderNodeFactory getRenderNodeFactory() {
		return renderNodeFactory;
	}


	public ScreenManager getScreenManager() {
		return screenManager;
	}

	public GLShaderManager getShaderManager() {
		return shaderManager;
	}

	public TextureCache getTextureCache() {
		return textureCache;
	}

	public UiBuilder getUiBuilder(){
		return this.uiBuilder;
	}

	public int getHeight() {
		return height;
	}
}
