/*
 * The launcher Activity builds the game's screens and GL view in onCreate. It sets up the menu
 * with its sign-in helper, ad objects and online link, picks a GLES 3 or GLES 2 surface view from
 * the device's reported GL version, registers the screens and hands the engine to the application.
 * Lifecycle calls, keys, permission and activity results, the refresh broadcast and the ad
 * callback all reach screens through the engine's ScreenManager. Each acts only when the current
 * screen has the expected type. isActive follows menuShown across pause and resume.
 */
package net.garvilia.game.assopigliatutto;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.example.games.basegameutils.GameHelper;

import java.util.Locale;

import app.cards.InterstitialScreen;
import app.config.CyririxEngine;
import net.garvilia.cyririx.core.TCBaseApplication;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView;
import net.garvilia.cyririx.core.TCBaseGLSurfaceView30;
import net.garvilia.game.assopigliatutto.network.OnlineLink;
import ui.Screen;

/**
 * The launcher Activity: puts up the engine's GL view with the menu as first screen and passes
 * the lifecycle on to it.
 */
public class AssoPigliatutto extends Activity {
	/**
	 * true when the device language is Italian
	 */
	public static boolean isItalian = false;
	/**
	 * true while the menu has been shown and the Activity is in the foreground: only then can a
	 * refresh reach it
	 */
	public static boolean isActive = false;

	/**
	 * REQUEST_BLUETOOTH serves both the permission answer and the discoverable answer; the other
	 * two codes choose which menu action follows the notification answer.
	 */
	public static final int REQUEST_BLUETOOTH = 1;
	public static final int REQUEST_NOTIFICATIONS = 2;
	public static final int REQUEST_MORE_GAMES = 3;

	public GLSurfaceView glView = null;
	public CyririxEngine engine = null;
	/**
	 * Set by onMenuShown; onResume copies it into isActive.
	 */
	public boolean menuShown = false;
	/** The online game link, the menu's and the game screen's messageListener. */
	public OnlineLink onlineLink = new OnlineLink(this);

	/**
	 * "ASSO_REFRESH" (sent by the push service) updates the current screen on the GL thread.
	 */
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast arrives on the main thread, and queueEvent moves the screen work onto
			// the GL thread.
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					Screen screen = engine.getScreenManager().getCurrentScreen();
					// Only an InterstitialScreen can refresh, so other screens ignore the
					// broadcast.
					if (screen instanceof InterstitialScreen)
						((InterstitialScreen) screen).refreshToggleState();
				}
			});
		}
	};

	/**
	 * An interstitial that loaded (the menu asks for one when it comes back between matches) is
	 * handed to the current screen and shown; when none loads, none shows.
	 */
	public InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
		@Override
		public void onAdLoaded(InterstitialAd interstitialAd) {
			Screen screen = engine.getScreenManager().getCurrentScreen();
			// If the current screen is no InterstitialScreen by the time the ad loads, the ad is
			// dropped.
			if (screen instanceof InterstitialScreen) {
				InterstitialScreen adScreen = (InterstitialScreen) screen;
				adScreen.setAdObjects(interstitialAd, adScreen.adRequest, this);
				adScreen.onAdLoaded();
				adScreen.requestShow();
				adScreen.showAd();
			}
		}
	};

	public static boolean hasNotificationPermission(Context context) {
		return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLanguage gives the lowercase language code, so "it" matches every Italian locale,
		// such as it_IT or it_CH.
		isItalian = Locale.getDefault().getLanguage().equals("it");
		// Channels must exist before notifications can post on them from API 26 on; creating one
		// that already exists does not duplicate it.
		createNotificationChannels();

		final InterstitialScreen menu = new GameMenuScreen();
		// The Play Games helper the menu signs in with; a sign-in has the menu open the cloud save,
		// a failed one lets the menu take touches again.
		GameHelper gameHelper = new GameHelper();
		gameHelper.setup(new GameHelper.GameHelperListener() {
			@Override
			public void onSignInSucceeded() {
				menu.onSignInSucceeded();
			}

			@Override
			public void onSignInFailed() {
				menu.onSignInFailed();
			}
		});
		// The menu gets its helper, listener and ad request before any view exists, because
		// showFirstScreen only registers it and the menu is built at the first frame.
		menu.setGameHelper(gameHelper);
		menu.setMessageListener(onlineLink);
		// No ad exists yet (null), and the request and callback are kept for later loads.
		menu.setAdObjects(null, new AdRequest.Builder().build(), adLoadCallback);
		// Signed in at start unless the player signed out ("gpautolog", kept by the menu).
		if (getSharedPreferences("gpautolog", MODE_PRIVATE).getBoolean("startlogin", true))
			gameHelper.beginSignIn();
		// GLES 3 devices get the view that probes for it; the others the GLES 2 one.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion puts the major version in the upper 16 bits. Example: GLES 3.1 is 0x30001
		// and passes, while 2.0 is 0x20000 and takes the else branch.
		if (activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000) {
			TCBaseGLSurfaceView30 view = new TCBaseGLSurfaceView30(this);
			engine = view.getEngine();
			glView = view;
			// engine must be set before this call, because showFirstScreen registers the screens
			// on it.
			showFirstScreen(menu);
			view.attachTouchListener(menu);
		} else {
			TCBaseGLSurfaceView view = new TCBaseGLSurfaceView(this);
			engine = view.getEngine();
			glView = view;
			showFirstScreen(menu);
			view.attachTouchListener(menu);
		}
		((TCBaseApplication) getApplication()).setEngine(engine);
		setContentView(glView);

		IntentFilter filter = new IntentFilter("ASSO_REFRESH");
		// RECEIVER_NOT_EXPORTED exists from API 33, and with it only this app's own broadcasts
		// reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(refreshReceiver, filter);
	}

	/**
	 * The screen becomes current without being created: the ScreenManager creates it on the GL
	 * thread at its first frame.
	 */
	public void showFirstScreen(Screen screen) {
		// The menu is registered as "menu" and the game screen as "Asso"; only the menu becomes
		// current, and the game screen waits to be jumped to by name.
		engine.getScreenManager().addScreen("menu", screen);
		GameScreen game = new GameScreen();
		// The game screen shares the same online link as the menu.
		game.setMessageListener(onlineLink);
		engine.getScreenManager().addScreen("Asso", game);
		engine.getScreenManager().jumpToScreen("menu");
	}

	public void createNotificationChannels() {
		// Notification channels exist from API 26 (O); on older devices the method does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;
		NotificationManager manager = getSystemService(NotificationManager.class);
		// Each string resource serves as both the channel id and its visible name, and game
		// notifications get high importance.
		manager.createNotificationChannel(new NotificationChannel(getString(R.string.notif_chn_updates),
				getString(R.string.notif_chn_updates), NotificationManager.IMPORTANCE_DEFAULT));
		manager.createNotificationChannel(new NotificationChannel(getString(R.string.notif_chn_game),
				getString(R.string.notif_chn_game), NotificationManager.IMPORTANCE_HIGH));
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		// Until the menu has been built, resuming leaves isActive false.
		isActive = menuShown;
	}

	@Override
	protected void onPause() {
		// The menu runs its resume hook at the next frame.
		InterstitialScreen.paused = true;
		isActive = false;
		glView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistered first, so no later broadcast queues screen work once the engine is
		// released.
		unregisterReceiver(refreshReceiver);
		// releaseEngine is declared on each view class, so the view is cast to the class that
		// onCreate created.
		if (glView instanceof TCBaseGLSurfaceView30)
			((TCBaseGLSurfaceView30) glView).releaseEngine();
		else
			((TCBaseGLSurfaceView) glView).releaseEngine();
		super.onDestroy();
	}

	/**
	 * The current screen takes a key first; a key it leaves goes to the system (back: finish).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The ScreenManager reports true when the screen consumed the key.
		if (engine.getScreenManager().onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * called by the menu once it is built
	 */
	public void onMenuShown() {
		menuShown = true;
		isActive = true;
	}

	/**
	 * Asks for the Bluetooth permissions of API 31 and later while one is not held; when all are,
	 * the answer is given at once.
	 */
	public void requestBluetoothPermissions() {
		String[] permissions = { Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_ADVERTISE };
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				// One missing permission triggers a request for all three, and the system answers
				// in onRequestPermissionsResult.
				requestPermissions(permissions, REQUEST_BLUETOOTH);
				return;
			}
		}
		// When all are held, the callback is called directly. A new int array is all zeros, and
		// zero is PERMISSION_GRANTED, so the menu's Bluetooth button goes on.
		onRequestPermissionsResult(REQUEST_BLUETOOTH, permissions, new int[permissions.length]);
	}

	/**
	 * Asks for the notification permission of API 33 and later, for the menu's more-games button
	 * when moreGames, else for its multiplayer button.
	 */
	public void requestNotificationPermissions(boolean moreGames) {
		// The request code decides which menu action follows the answer.
		requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, moreGames ? REQUEST_MORE_GAMES : REQUEST_NOTIFICATIONS);
	}

	/**
	 * The answer to the notification question: the multiplayer panel or the more-games screen opens.
	 * With the Bluetooth permissions all granted the menu's Bluetooth button goes on.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Screen screen = engine.getScreenManager().getCurrentScreen();
		// These two open their screens whether or not the permission was granted.
		if (requestCode == REQUEST_NOTIFICATIONS && screen instanceof GameMenuScreen)
			((GameMenuScreen) screen).returnToMenu();
		if (requestCode == REQUEST_MORE_GAMES && screen instanceof GameMenuScreen)
			((GameMenuScreen) screen).openMoreGames();
		// An empty result, from a cancelled request, counts as refused; otherwise every entry must
		// be granted. Example: results {0, -1} give false.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
			granted &= result == PackageManager.PERMISSION_GRANTED;
		if (requestCode == REQUEST_BLUETOOTH && granted && screen instanceof GameMenuScreen)
			((GameMenuScreen) screen).onBluetoothButton();
	}

	/**
	 * The answer to "make this device visible" (BluetoothModule.startDiscoverable): the visible
	 * time in seconds when accepted, RESULT_CANCELED when refused.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Screen screen = engine.getScreenManager().getCurrentScreen();
		// Only the menu's discoverable answer is handled, and any other result or screen is
		// ignored.
		if (requestCode != REQUEST_BLUETOOTH || !(screen instanceof GameMenuScreen))
			return;
		if (resultCode == RESULT_CANCELED)
			((GameMenuScreen) screen).onDiscoverableRefused();
		else
			((GameMenuScreen) screen).onDiscoverableAccepted(resultCode);
	}

	/**
	 * opens the Activity's options menu
	 */
	public void openExtraMenu() {
		// openOptionsMenu must run on the UI thread, so this also works when called from another
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openOptionsMenu();
			}
		});
	}

	/**
	 * Sends one menu/start event on the app tracker, which APApp creates on first use.
	 */
	public void logStartMenuEvent() {
		((APApp) getApplication()).getTracker(APApp.TrackerId.APP_TRACKER)
				.send(new HitBuilders.EventBuilder().setCategory("menu").setAction("start").build());
	}

	/**
	 * loads the current screen's interstitial ad; the ad library wants the UI thread
	 */
	public void loadInterstitialOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The current screen is looked up when the runnable runs, not when it is queued.
				Screen screen = engine.getScreenManager().getCurrentScreen();
				if (screen instanceof InterstitialScreen)
					((InterstitialScreen) screen).reloadAd();
			}
		});
	}
}
