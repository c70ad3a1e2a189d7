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
import bluetooth.ConnectionManager2;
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
	public SoundManager            timerModule = null;
	public PageStore               soundModule = null;
	public TextureCache            sceneModule = null;
	public GLShaderManager         inputModule = null;
	public FontRegistry            cameraModule = null;
	public render.framebuffer.FramebufferManager dataModule = null;
	public BaseRenderer            textureModule = null;
	public RenderNodeFactory       shaderModule = null;
	public ScreenManager           renderModule = null;
	public ResourceModule          resourceModule = null;
	public PreferencesModule       preferencesModule = null;
	public UiBuilder                 effectsModule = null;
	public ConnectionManager2               worldModule = null;
	public StatsModule             statsModule = null;
	public CommandHandler          sensorModule = null;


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
		// Any variant other than 1 or 2 leaves soundModule, sceneModule, inputModule, dataModule,
		// textureModule and sensorModule null, and initGl then fails on them.
		if(this.variant == 1)
		{
			this.soundModule = new PrimaryPageStore(context, this);

			this.sceneModule = new PrimaryTextureCache(context, this);
			this.inputModule = new PrimaryShaderManager(context, this);
			this.dataModule = new render.framebuffer.Gles20FramebufferManager(context, this);


			this.textureModule = new Gles2Renderer(context, this);

			this.sensorModule = new GlStateApplier(context, this);
		}
		else if(this.variant == 2)
		{
			this.soundModule = new SecondaryPageStore(context, this);

			this.sceneModule = new TextureManager(context, this);
			this.inputModule = new SecondaryShaderManager(context, this);
			this.dataModule = new render.framebuffer.Gles30FramebufferManager(context, this);

			this.textureModule = new Gles2IndexedRenderer(context, this);

			this.sensorModule = new GlStateApplierLegacy(context, this);
		}

		// Created for every variant, after the variant-specific modules.
		this.timerModule = new SoundManager(context, this);


		this.shaderModule = new RenderNodeFactory(context, this);

		this.renderModule = new ScreenManager(context, this);

		this.resourceModule = new ResourceModule(context, this);

		// set the preferences module
		this.preferencesModule = new PreferencesModule(context, this);

		// set the camera module
		this.cameraModule = new FontRegistry(context, this);

		// set the effects module
		this.effectsModule = new UiBuilder(context, this);

		// set the world module
		this.worldModule = new ConnectionManager2(context, this);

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
		if(this.timerModule != null)
			this.timerModule.start();
		if(this.soundModule != null)
			this.soundModule.start();
		if(this.sceneModule != null)
			this.sceneModule.start();
		if(this.inputModule != null)
			this.inputModule.start();
		if(this.dataModule != null)
			this.dataModule.start();
		if(this.shaderModule != null)
			this.shaderModule.start();
		if(this.renderModule != null)
			this.renderModule.start();
		if(this.resourceModule != null)
			this.resourceModule.start();
		if(this.textureModule != null)
			this.textureModule.start();
		if(this.preferencesModule != null)
			this.preferencesModule.start();
		if(this.cameraModule != null)
			this.cameraModule.start();
		if(this.effectsModule != null)
			this.effectsModule.start();
		if(this.worldModule != null)
			this.worldModule.start();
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
		if (this.effectsModule != null)
			this.effectsModule.attachAll();

		// go render the screen
		if (this.renderModule != null)
		{
			this.renderModule.render(gl);
		}
	}



	/**
	 * Same null-guarded walk as pause; running is set only after every module has been called.
	 */
	public void resume(){
		// stop all modules
		if(this.timerModule != null)
			this.timerModule.stop();
		if(this.soundModule != null)
			this.soundModule.stop();
		if(this.sceneModule != null)
			this.sceneModule.stop();
		if(this.inputModule != null)
			this.inputModule.stop();
		if(this.dataModule != null)
			this.dataModule.stop();
		if(this.shaderModule != null)
			this.shaderModule.stop();
		if(this.renderModule != null)
			this.renderModule.stop();
		if(this.resourceModule != null)
			this.resourceModule.stop();
		if(this.preferencesModule != null)
			this.preferencesModule.stop();
		if(this.textureModule != null)
			this.textureModule.stop();
		if(this.cameraModule != null)
			this.cameraModule.stop();
		if(this.effectsModule != null)
			this.effectsModule.stop();
		if(this.worldModule != null)
			this.worldModule.stop();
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
		if(this.effectsModule != null)
			this.effectsModule.attachAll();

		// go render current screen
		if(this.renderModule != null)
		{
			// surfaceReady is a one-shot signal from initGl or setGl: the first frame after it
			// forces a full redraw, then the flag is cleared so later frames draw normally.
			if(this.isSurfaceReady())
			{
				this.renderModule.enableForceRedraw();
				this.setSurfaceReady(false);
			}
			this.renderModule.renderCurrent(gl);
		}
	}


	/**
	 * update the current screen
	 */
	public void update(){
		// attach effects in modules
		if(this.effectsModule != null)
			this.effectsModule.attachAll();

		// go update current screen
		if(this.renderModule != null)
			this.renderModule.updateCurrent();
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
			// Requires createModules to have run, since getAudioModule and getDataModule are used
			// without null checks. On this first call surfaceReady stays false.
			this.gl = gl;
			// initialize cyririx audio module
			this.getTextureCache().init();
			this.getDataModule().initLimits();
		}
		else
		{
			// A later call comes from a recreated surface: cached program and binding state are
			// cleared, then gl is replaced and the next drawFrame forces a full redraw.
			this.getTextureCache().init();
			this.getShaderManager().clearCurrentProgram();
			this.getDataModule().initLimits();
			this.getDataModule().unbindIfBound();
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
		if (this.getNetworkModule() == null)
			return null;
		else
			return this.getNetworkModule().getResource(name);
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
		if(this.timerModule != null)
			this.timerModule.reset();
		if(this.soundModule != null)
			this.soundModule.reset();
		if(this.sceneModule != null)
			this.sceneModule.reset();
		if(this.inputModule != null)
			this.inputModule.reset();
		if(this.dataModule != null)
			this.dataModule.reset();
		if(this.shaderModule != null)
			this.shaderModule.reset();
		if(this.renderModule != null)
			this.renderModule.reset();
		if(this.resourceModule != null)
			this.resourceModule.reset();
		if(this.textureModule != null)
			this.textureModule.reset();
		if(this.preferencesModule != null)
			this.preferencesModule.reset();
		if(this.cameraModule != null)
			this.cameraModule.reset();
		if(this.effectsModule != null)
			this.effectsModule.reset();
		if(this.sensorModule != null)
			this.sensorModule.release();
		if(this.worldModule != null)
			this.worldModule.reset();
		if(this.statsModule != null)
			this.statsModule.reset();


		// stop loading
		this.resourceLoader.stop();

		// Only the loaders are used without a null check and are nulled below, so destroy may run
		// once per engine.
		this.backgroundLoader.stop();

		// delete modules
		this.timerModule = null;
		this.soundModule = null;
		this.sceneModule = null;
		this.inputModule = null;
		this.dataModule = null;
		this.shaderModule = null;
		this.renderModule = null;
		this.resourceModule = null;
		this.preferencesModule = null;
		this.textureModule = null;
		this.cameraModule = null;
		this.effectsModule = null;
		this.sensorModule = null;
		this.worldModule = null;
		this.statsModule = null;
		this.resourceLoader = null;
		this.backgroundLoader = null;
	}


	public BackgroundLoader getBackgroundLoader(){
		return this.backgroundLoader;
	}

	public SoundManager getAudio(){
		return this.timerModule;
	}

	public CommandHandler getSensorModule(){
		return this.sensorModule;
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
	 * returns the camera module
	 * 
	 * @return
	 */
	public FontRegistry getCameraModule(){
		return this.cameraModule;
	}


	/**
	 * gets the data module
	 * @return
	 */
	public render.framebuffer.FramebufferManager getDataModule(){
		return dataModule;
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
	 * gets the sound module
	 * 
	 * @return
	 */
	public PageStore getMaterialManager() {
		return soundModule;
	}

	/**
	 * returns the resource loader
	 * @return
	 */
	public ResourceLoader getResourceLoader(){
		return resourceLoader;
	}

	/**
	 * returns the world module
	 * @return
	 */
	public ConnectionManager2 getNetwork(){
		return this.worldModule;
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
		return textureModule;
	}

	public ResourceModule getNetworkModule() {
		return resourceModule;
	}


	public RenderNodeFactory getShaderModule() {
		return shaderModule;
	}


	public ScreenManager getScreenManager() {
		return renderModule;
	}

	public GLShaderManager getShaderManager() {
		return inputModule;
	}

	public TextureCache getTextureCache() {
		return sceneModule;
	}

	public UiBuilder getUiBuilder(){
		return this.effectsModule;
	}

	public int getHeight() {
		return height;
	}
}
