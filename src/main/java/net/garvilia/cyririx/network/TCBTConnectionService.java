package net.garvilia.cyririx.network;

import app.config.CyririxEngine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bluetooth.ConnectionManager;

import net.garvilia.cyririx.core.TCBaseApplication;

/**
 * Started service that links the engine's Bluetooth network to a running ConnectionManager. The
 * static instance is set only once that link is made.
 */
public class TCBTConnectionService extends Service {
	
	public final static String logTag = "BT2PTP_Serv";
	
	public static TCBTConnectionService instance = null;
	public static TCBTConnectionService getInstance() { return instance; }
	
	public CyririxEngine engine;
	public TCBaseApplication application;
	public ConnectionManager manager;
	
	public TCBTConnectionService() 
	{
		engine		= null;
		application = null;
		manager = null;
	}
	
	/**
	 * Returns false while the application, engine, network module or Bluetooth network is missing,
	 * and leaves instance unset in that case.
	 */
	public boolean connect()
	{
		// Quick return if already instantiated
		if(instance != null) {
			return true;
		}	
		
		// Ensure application available
		if (application == null) {
			return false;
		}
		
		engine = application.getEngine();
		// Ensure engine is initialized or else do not proceed until ready
		if (engine == null) {
			return false;
		}
		// Again do not proceed unless network module ready
		if(engine.getNetwork() == null ) {
			return false;
		}			
		
		if(engine.getNetwork().getBluetooth() == null)
		{
			return false;
		}
		else {
			// A manager already stored on the Bluetooth network is reused, so only one is kept.
			// Otherwise one is built from the network's connection settings and stored back.
			if(engine.getNetwork().getBluetooth().getConnectionManager() != null) {
				manager = application.getEngine().getNetwork().getBluetooth().getConnectionManager();
			} else {
				manager = new ConnectionManager(engine, engine.getNetwork().getBluetooth().getConnectionSettings());
				 engine.getNetwork().getBluetooth().setConnectionManager(manager);
			}
			// start runs on both a reused and a newly built manager.
			manager.start();
		}
		
		instance = this;
		
		return true;		
	}
	
	public void onStarted() {
		//do nothing by default, perhaps a Log message, or user may wish to override
	}
	
	public void onStartFailed() {
		//do nothing by default, perhaps a Log message, or user may wish to override
	}

	public void onStatus(String msg) {
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(TCBaseApplication.class.isInstance(getApplication())) {
			application = ((TCBaseApplication)getApplication());
		} else {
			application = null;
		}
		
		// check for all dependencies, and init if possible
		connect();
	}
	
	@Override
	public void onDestroy() {
		// manager stays null if connect never got past its checks.
		if(manager != null) {
			manager.stop();
		}
		
		instance = null;
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// check for all dependencies, and init if possible
		if(connect()) {
			onStarted();
		} else {
			onStartFailed();
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, so connect runs
		// again.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
