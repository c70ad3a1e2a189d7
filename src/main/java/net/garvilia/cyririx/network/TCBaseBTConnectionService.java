package net.garvilia.cyririx.network;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import net.garvilia.cyririx.core.TCBaseApplication;

/**
 * Service base that owns one background HandlerThread. Messages posted to its handler reach
 * onMessage on that thread, not the main thread.
 */
public class TCBaseBTConnectionService extends Service {

	public final static String logTag = "BTPTP_Serv";
	public static TCBaseBTConnectionService instance = null;
	public static TCBaseBTConnectionService getInstance() { return instance; }
	
	// allow overriding Handler, and common ptp messages
	public BTHandler handler;
	// if the need arrives, may be overridden, but note incoming message as a whole is
	// routed towards handler currently, so may need to have more of the decision of selecting
	// which handler to send too here
	public BTWorkerThread thread;
	
	public TCBaseApplication application;
	
	public TCBaseBTConnectionService() 
	{		
		handler		= null;
		thread = null;
		application = null;
	}
	
	/**
	 * Builds the worker thread and handler at most once while instance is set. Returns false and
	 * creates nothing when the application is not a TCBaseApplication.
	 */
	public boolean init()
	{
		// Quick return if already instantiated
		if(instance != null) {
			return true;
		}
		
		if (application == null) {
			return false;
		}
		
		// set up our worker thread if not set up yet
		thread = new BTWorkerThread(logTag); // NOTE: if we demand 1 per p2p connection, this will be done on every accept
		// The looper is non-null here because quit has not run on this new thread.
		handler = new BTHandler(thread.getLooper());
		
		instance = this;
		
		return true;		
	}
	
	public void onStarted() {
		//do nothing by default, perhaps a Log message, or user may wish to override
	}
	
	public void onStartFailed() {
		//do nothing by default, perhaps a Log message, or user may wish to override
	}
	
	// where a message has been posted to an instance of this service's thread, override to handle passed on
	// custom messages as needed
	public boolean onMessage(Message msg)
	{
		// BTHandler ignores this result, so overrides may return either value.
		return true;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public final class BTHandler extends Handler {
		public BTHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			onMessage(msg);
		}
		
	}
	
	/**
	 * Routes to onMessage the same way BTHandler does; init never creates one.
	 */
	public final class BTRelayHandler extends Handler {
		public BTRelayHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			onMessage(msg);
		}
		
	}
	
	public class BTWorkerThread {
		public HandlerThread thread;
		public Handler handler;
		
		public BTWorkerThread(String name) {
			// Priority 0 is the default thread priority.
			thread = new HandlerThread(name, 0);
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		/**
		 * Clearing handler makes repeat calls no-ops and makes getLooper return null.
		 */
		public void quit() {
			if (handler != null) {		
				this.thread.getLooper().quit();
				this.thread.quit();
				this.handler = null;
			}
		}
		
		public Handler getHandler() {
			return handler;
		}
		
		public Looper getLooper() {
			return (handler != null) ? handler.getLooper() : null;
		}
		
		 /**
		  * Quits the thread if quit was never called. This runs only when the garbage collector
		  * finalizes the object.
		  */
		 @Override
		 public void finalize()
		 {
			 if(handler != null) {
				 quit();
			 }
		 }
	}
		
	
	  @Override
	  public void onCreate() {
	    super.onCreate();
	    if(TCBaseApplication.class.isInstance(getApplication())) {
			application = ((TCBaseApplication)getApplication());
		} else {
			application = null;
		}
	    
	    init();
	  }
	  
	  @Override
	  public void onDestroy() {
		  // init may have failed before the thread existed.
		  if (thread != null) {
			  thread.quit();
		  }
		  
		  // A later init then builds a new thread and handler.
		  instance = null;
		  
		  super.onDestroy();
	  }

	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
	    super.onStartCommand(intent, flags, startId);
		// check for all dependencies, and init if possible
	    if(init()) {
			onStarted();
		} else {
			onStartFailed();
		}
	    
		// Sticky, so after the service is recreated init is tried again.
		return Service.START_STICKY;
	  }

	  @Override
	  public IBinder onBind(Intent intent) {
	    return null;
	  }
	  
}
