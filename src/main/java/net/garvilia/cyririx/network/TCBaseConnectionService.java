package net.garvilia.cyririx.network;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.channels.SocketChannel;

import bluetooth.SocketTransport;

import net.garvilia.cyririx.core.TCBaseApplication;

/**
 * Socket-based service. Its worker-thread handler routes numeric message codes to the SocketTransport
 * transport, and parsed data messages go to onMessage for subclasses.
 */
public class TCBaseConnectionService extends Service {
	
	public final static String logTag = "PTP_Serv";
	public static volatile TCBaseConnectionService instance = null;
	
	public static TCBaseConnectionService getInstance() { return instance; }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	// allow overriding Handler, and common ptp messages
	public PtpHandler handler;
	// if the need arrives, may be overridden, but note incoming message as a whole is
	// routed towards handler currently, so may need to have more of the decision of selecting
	// which handler to send too here
	public PtpWorkerThread thread;
	
	public TCBaseApplication application;
	
	public SocketTransport transport;
	
	public TCBaseConnectionService() 
	{		
		handler		= null;
		application = null;
		transport = null;
	}
	
	/**
	 * Precondition: the application's engine and its network module exist, because the transport is
	 * built from the network module's socket network.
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
		if (application.getEngine() == null) {
			return false;
		}
		
		// set up our worker thread if not set up yet
		thread = new PtpWorkerThread(logTag); // NOTE: if we demand 1 per p2p connection, this will be done on every accept
		handler = new PtpHandler(thread.getLooper());
		// assign appropriate transport manager
		transport = new SocketTransport(this, application.getEngine().getNetwork().getWifiService());
		
		instance = this;
		
		return true;		
	}
	
	public void onStarted() {
		//do nothing by default, perhaps a Log message, or user may wish to override
	}
	
	public void onStartFailed() {
		//do nothing by default, perhaps a Log message, or user may wish to override
	}
	
	/**
	 * Known codes return true; unknown codes return false and do nothing. msg.obj must match each
	 * cast: a SocketChannel for 2002, 1007, 1006 and 1008, a String for 1005 and 1002. A mismatch
	 * throws ClassCastException on the worker thread.
	 */
	public boolean dispatchMessage(Message msg)
	{
		boolean handled = false;
		
		switch(msg.what)
		{
		case 2002:
			handled = true;
			transport.acceptClient((SocketChannel)msg.obj);
			break;
		case 1007:
			handled = true;
			transport.closeClient((SocketChannel)msg.obj);
			break;
		case 1006:
			handled = true;
			transport.connectClient((SocketChannel)msg.obj);
			break;
		case 1005:
			handled = true;
			transport.sendToClients((String)msg.obj);
			break;
		case 1002:
			handled = true;
			transport.requestHostConnection((String)msg.obj);
			break;
		case 1001:
			handled = true;
			transport.startServer();
			break;
		case 2001:
			// accepted as handled without further work
			handled = true;
			break;
		case 1008:
			handled = true;
			// For 1008 the text travels in the data Bundle under "DATA", while obj carries the
			// client channel.
			onDataIn((SocketChannel)msg.obj, msg.getData());			
			break;
		}
		
		return handled;
	}
	
	/**
	 * onMessage receives null when the text is not a JSON object with sender, msg and time fields.
	 */
	public final String onDataIn(SocketChannel client, Bundle msgData)
	{
		String msg = msgData.getString("DATA");
		
		Log.d(TCBaseConnectionService.logTag, "onDataIn : recvd msg : " + msg);
		
		// The transport sees the raw text before any parsing.
		transport.receiveData(client, msg);
		
		// pass the parsed message on for subclasses to handle
		onMessage(TCBaseNetworkMessage.fromString(msg));
		
		return msg;
	}
	
	public void onMessage(TCBaseNetworkMessage message)
	{
		
	}
	
	public SocketTransport getTransport() {
		return transport;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * A transport set here is the one used for dispatch and the one onDestroy stops and releases.
	 */
	public void setTransport(SocketTransport transport) {
		this.transport = transport;
	}
	
	public final class PtpHandler extends Handler {
		public PtpHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// dispatchMessage's result is ignored.
			// Qualified: a plain call is Handler's own dispatchMessage, which calls handleMessage.
			TCBaseConnectionService.this.dispatchMessage(msg);
		}
		
	}

	public class PtpWorkerThread {
		public HandlerThread thread;
		public Handler handler;
		
		public PtpWorkerThread(String name) {
			thread = new HandlerThread(name, 0);
			thread.start();
			handler = new Handler(thread.getLooper());
		}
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
		  // init may have failed before the thread and transport existed.
		  if (transport != null) {
			  transport.stop();
			  transport.release();
			  thread.quit();
		  }
		  
		  // instance is cleared after the transport shuts down. A later init then builds a new
		  // thread, handler and transport.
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
	    
		return Service.START_STICKY;
	  }	
}
