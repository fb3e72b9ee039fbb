/*
 * Runs the app's start-up sequence and then hands over to MainActivity. onCreate finishes at once
 * when a deep link is handled. Otherwise it may start the Mobile Ads SDK and starts a license
 * check. onLicenseResult posts the EULA step, EULA acceptance leads to purchaseRunnable, and the
 * purchase callback is given consentRunnable. The location path (updateTimeTask,
 * requestLocationPermissions, checkLocation) settles on a country. loadDatabase and
 * checkDatabaseUpdate then decide whether the radar database must be fetched, and checkFirstUse
 * may load an interstitial before goToMain. State is shared through fields such as mainHandler,
 * deepLinkHandler, currentDialog and adTimedOut, and through statics such as
 * AppUtils.interstitialAd.
 */
package com.bridemex.radarbot;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.bridemex.radars_uk_free.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import app.billing.BillingManager;
import app.consent.SplashTasks;
import app.consent.ConsentActivity;
import app.consent.ConsentFlow;
import app.consent.DidomiComponent;
import app.consent.PolicyUrlProvider;
import app.consent.ServiceLocator;
import app.location.LocationTracker;
import app.core.util.LicenseChecker;
import app.core.util.Logger;
import app.log.LogSettings;
import app.radar.EulaRunnable;
import app.radar.AppConfig;
import app.radar.OnAcceptCallback;
import app.radar.OnDeclineCallback;
import app.radar.PurchaseCallback;
import app.radar.ContinueListener;
import app.radar.LocationCallback;
import app.radar.TokenCallback;
import app.radar.ConversionListener;
import app.radar.LicenseCallback;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.PrefsHelper;
import app.ui.CountryPicker;
import app.ui.dialog.CustomAlertDialog;
import app.radar.Settings2;
import app.radar.DebugFlags;
import app.alert.RadarDatabase;
import app.deeplink.DeepLink;
import app.deeplink.DeepLinkHandler;
import app.push.PushToken;
import app.ads.AdCallback;
import app.ads.InterstitialAd;
import network.DeviceId;

import io.didomi.sdk.Didomi;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class Splash extends BaseActivity implements ConsentActivity
{
	public static final String TAG = Splash.class.getSimpleName();
	/**
	 * Static, so it is shared by every Splash instance; onCreate restores it from the saved state
	 * or resets it to false, and onSaveInstanceState stores it.
	 */
	public static boolean purchasing = false;
	/**
	 * Only the timeout runnable in checkFirstUse sets it to true, and only when no ad has loaded;
	 * onLoaded checks it so a late load doesn't call goToMain a second time.
	 */
	public boolean adTimedOut;			// Indica si ha caducado el timout para mostrar el anuncio
	public Handler adTimeoutHandler;	// Timeout para mostrar el anuncio al arrancar
	public Handler updateHandler;
	public Bundle fcmData;	// Datos notificacion PUSH
	public CustomAlertDialog currentDialog;
	public Handler mainHandler;
	public DeepLinkHandler deepLinkHandler;
	public int splashDelayMillis = 1000;
	/**
	 * 12000 ms, so the interstitial gets 12 seconds to load before the timeout runnable may go to
	 * the main screen without it.
	 */
	public int adTimeoutMillis = 12000;
	public int dbRetriesLeft = 3;	// Reintentos de la descarga de la base de datos (-13030)
	public static boolean eulaChecked;

	/**
	 * Buys the pro upgrade as a non-consumable in-app product and passes consentRunnable to
	 * PurchaseCallback as the step to continue with.
	 */
	public final Runnable purchaseRunnable = new Runnable()
	{
		@Override
		public void run() {
			Splash splash = Splash.this;
			BillingManager.purchase(splash, 
					splash.getString(R.string.sku_pro_upgrade), 
					BillingManager.ProductType.NonConsumable, 
					BillingManager.SkuType.INAPP, 
					new PurchaseCallback(splash, splash.consentRunnable));
		}
	};

	// Tras aceptar el EULA
	public Runnable onEulaAccepted = purchaseRunnable;

	// El aviso de consentimiento (ConsentFlow) se muestra sobre esta pantalla
	@Override
	public void openPrivacyPolicy()
	{
		DidomiComponent component = ServiceLocator.getComponent();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PolicyUrlProvider.INSTANCE.getPolicyUrl(
				component.consentConfigLoaderProvider.get(), component.languagesHelperProvider.get()))));
	}

	// Al cerrarse el aviso, ConsentFlow sigue con el arranque
	@Override
	public void onDismissed() {}

	/**
	 * Installs the accept and decline callbacks on ConsentFlow first, so they are in place
	 * whichever branch below shows or completes the notice.
	 */
	public final Runnable consentRunnable = new Runnable()
	{
		@Override
		public void run() {
			Splash splash = Splash.this;
			ConsentFlow.onAccept = new OnAcceptCallback(splash);
			ConsentFlow.onDecline = new OnDeclineCallback(splash);

			// Sin conexion no se puede pedir el consentimiento
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// With no active or connected network, the consent step ends with complete(false) and
			// no notice is shown.
			if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
			{
				ConsentFlow.complete(false);
				return;
			}

			try
			{
				// An uninitialized SDK or any exception also ends the step with complete(false),
				// so consent never blocks start-up.
				if (!Didomi.getInstance().isInitialized())
				{
					ConsentFlow.complete(false);
				}
				else if (Didomi.getInstance().isReady())
				{
					ConsentFlow.show(splash);
				}
				else
				{
					// Esperar a que Didomi este listo, con un timeout
					Didomi.getInstance().onReady(() -> ConsentFlow.show(splash));
					// The onReady listener may never fire, so SplashTasks.timeoutTask is posted to
					// run after 3000 ms on ConsentFlow's handler.
					ConsentFlow.handler.postDelayed(SplashTasks.timeoutTask, 3000L);
				}
			}
			catch (Exception e)
			{
				ConsentFlow.complete(false);
			}
		}
	};

	public Runnable updateTimeTask = new Runnable()
	{
		@Override
		public void run() 
		{
			if (DebugFlags.enabled) {		
				Logger.debug("APP", "mUpdateTimeTask entrada");			}
			
			// Before Android 6.0 (API 23) location permissions are granted at install time, so
			// there is nothing to request at run time.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				checkLocation();
			else {
				requestLocationPermissions();
			}
		}
	};

	public CountryPicker.OnPickListener countryPickListener = new CountryPicker.OnPickListener()
	{
		@Override
		public void onPick(int position, boolean abort)
		{
			// The picked position indexes AppUtils.getCountries(); that country's code is stored
			// before the database is loaded for it.
			Settings2.setCountry(AppUtils.getCountries()[position].code);
			loadDatabase(4);
		}			
	};

	/**
	 * A valid install posts the EULA step to mainHandler. Otherwise it logs an event and shows a
	 * dialog that can't be dismissed, whose only button is handled by ContinueListener.
	 */
	public static void onLicenseResult(Splash splash, LicenseChecker checker, boolean bInstalledValid)
	{
		if (bInstalledValid)
		{
			splash.mainHandler.post(new EulaRunnable(splash));
		}
		else
		{
			AppConfig.Events.logEvent(splash, "");

			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(splash);
			builder.setImage(R.drawable.i_version_pirata);
			builder.setTitle(R.string.hack_version_title);
			builder.setMessage(R.string.hack_version_text);
			builder.setButton(DialogInterface.BUTTON_POSITIVE, 
					R.string.hack_googleplay_download, 
					new ContinueListener(splash, checker));

			builder.params.cancelable = false;
			builder.show();
		}
	}

	public void checkLocation()
	{
		// indexOfCountry returns -1 when the stored country isn't in the list, so a known country
		// skips straight to loading its database.
		if (AppUtils.indexOfCountry(Settings2.getCountry()) != -1) {
			loadDatabase(0);	
		}
		else {
			// The spinner is hidden while the country is looked up from the cached location or
			// picked by hand.
			findViewById(R.id.loading_indicator).setVisibility(View.INVISIBLE);
			
			Location lastLocation = LocationTracker.loadCachedLocation(this);
			if (lastLocation != null) {
				
				// Ver en que pais esta y descargar el archivo
				AppUtils.fetchCountry(RadarApp.getAppContext(), lastLocation.getLatitude(), lastLocation.getLongitude(), 
						new LocationCallback(this, lastLocation));
			} 
			else {
				AppUtils.showCountryPicker(countryPickListener);
			}
		}
	}

	/**
	 * Runs once the database is settled. The first launch flips the "isFirstUseApp" flag, and
	 * either loads an interstitial under a timeout or goes straight to goToMain. Every path ends
	 * in goToMain exactly once.
	 */
	public void checkFirstUse() { 
		RadarDatabase.getInstance();
		
		SharedPreferences prefs = BaseActivity.getActivity().getSharedPreferences("FIRSTUSEAPP", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		boolean showInterstitial = true;
		// The default is true, so a missing key counts as the first use.
		if (prefs.getBoolean("isFirstUseApp", true)) 
		{		
			if (DebugFlags.enabled) {
				Logger.debug("+++ USE APP", "PRIMER USO"); }

			edit.putBoolean("isFirstUseApp", false);
			edit.apply();

			// Only on first use does the remote "show_interstitial_first_use" setting decide; on
			// later launches showInterstitial stays true.
			showInterstitial = AppConfig.getInstance().isEnabled("show_interstitial_first_use");
		}
		else {
			if (DebugFlags.enabled) {
				Logger.debug("+++ USE APP", "SIGUIENTES USOS"); }
		}

		if (AppUtils.adsCondition.isEnabled() && showInterstitial)
		{
			adTimedOut = false;
			adTimeoutHandler = new Handler(Looper.getMainLooper());
			// If the ad loads or fails first, its callback removes this runnable, so it only runs
			// when nothing has happened after adTimeoutMillis.
			adTimeoutHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (DebugFlags.enabled) {
						Logger.debug("AD TIME OUT", "Cancel interstitial Show");
					}

					// Cancelar la carga de los anuncios y entrar el main
					InterstitialAd ad = AppUtils.interstitialAd;
					if (ad == null || !ad.loaded)
					{
						adTimedOut = true;	// No mostrar nada despues
						// Clearing the listener drops the ad's reference to the callbacks below,
						// now that the activity has moved on.
						if (ad != null)
							ad.listener = null;
						goToMain();
					}
				}}, adTimeoutMillis);
			
			// Replaces the shared static ad, so any earlier instance is no longer reachable
			// through AppUtils.
			AppUtils.interstitialAd = new InterstitialAd(this);
			AppUtils.interstitialAd.adUnitId = AppUtils.getAdUnitId("");
			if (DebugFlags.enabled) {
				Logger.debug("*???* int_splash=", AppUtils.getAdUnitId("")); }
			InterstitialAd interstitialAd = AppUtils.interstitialAd;
			interstitialAd.listener = new AdCallback() {

				@Override
				public void onFailed(int errorCode)
				{
					// Cancelling the timeout first keeps it from calling goToMain a second time.
					adTimeoutHandler.removeCallbacksAndMessages(null);
					goToMain();
				}
				
				@Override
				public void onLoaded()
				{
					if (!adTimedOut)
					{
						findViewById(R.id.loading_indicator).setVisibility(View.INVISIBLE);
						adTimeoutHandler.removeCallbacksAndMessages(null);
						goToMain();
					}
				}
			};

			// Crear un AdRequest y cargar el anuncio intersticial.
			AdRequest.Builder adBuilder = new AdRequest.Builder();
			AdRequest request = adBuilder.build();
			// Loads through the Mobile Ads SDK, with the wrapper's own loadCallback receiving the
			// result.
			com.google.android.gms.ads.interstitial.InterstitialAd.load(interstitialAd.context, interstitialAd.adUnitId, request, interstitialAd.loadCallback);
		}
		else {

			goToMain();
		}
	}

	/**
	 * The deep link is checked again here, so a link that arrives through onNewIntent during
	 * start-up takes priority. The splash finishes whether or not MainActivity is started.
	 */
	public final void goToMain()
	{
		// Solo entrar en el main si no hay deep link
		if (!deepLinkHandler.handle())
		{
			Intent startSearchAudio = new Intent(getApplicationContext(), MainActivity.class);
			if (fcmData != null) {
				startSearchAudio.putExtra("com.bridemex.radars_uk_free.FCM_DATA", fcmData);
			}
			startActivity(startSearchAudio);
		}
		finish();
	}

	/**
	 * bRetry is true only when the database file is missing. That path checks connectivity and may
	 * retry a failed download, while a plain update skips both and always continues to
	 * checkFirstUse.
	 */
	public final void checkDatabaseUpdate(boolean bRetry)
	{
		if (bRetry)
		{
			// Comprobar si hay conexion
			InterstitialAd ad = AppUtils.interstitialAd;
			Context ctx = RadarApp.getAppContext();
			ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean mobileAvailable = false;
			if (cm != null)
			{
				NetworkInfo active = cm.getActiveNetworkInfo();
				mobileAvailable = active != null && active.isConnectedOrConnecting();
			}

			// The retry button calls this method again with true, so the dialog keeps coming back
			// until a connection is found.
			if (!mobileAvailable)
			{
				// Sin conexion, abortar actualizacion
				CustomAlertDialog.Builder	builder = new CustomAlertDialog.Builder(this);
				builder.setTitle(R.string.sin_conexion);
				builder.setMessage(R.string.err_internet);
				builder.params.cancelable = false;
				builder.setButton(DialogInterface.BUTTON_POSITIVE, 
						R.string.retry, 
						new DialogInterface.OnClickListener() 
						{

							@Override
							public void onClick(DialogInterface arg0, int arg1) 
							{
								checkDatabaseUpdate(true);
							}
						});
				currentDialog = new CustomAlertDialog(builder);
				// An exception from show, such as when the window is already gone, is swallowed
				// instead of crashing.
				try
				{ currentDialog.show(); }
				catch (Exception e) {}
				return;
			}
		}

		currentDialog = null;
		AppUtils.checkDatabase(BaseActivity.getActivity(), new AppUtils.DbCallback(){

			@Override
			public void onMessage(Message msg) {

				// The decrement only runs when the earlier conditions hold. With dbRetriesLeft at
				// 3, errors at values 3, 2 and 1 retry, and the fourth error (value 0) falls
				// through to checkFirstUse.
				if (msg.what == 2
						&& msg.arg1 == -13030
						&& bRetry && dbRetriesLeft-- > 0)
				{
					// Intentar la descarga varias veces
					checkDatabaseUpdate(true);
					return;
				} 
				// Reached on any other message, on a non-retry update, or once the retries run
				// out, so start-up goes on even without a fresh database.
				checkFirstUse();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 2000 triggers the push-token fetch; other results are left to the base
		// class.
		if (requestCode == 2000)
		{
			requestPushToken();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// *** REGISTRAR LOS EVENTOS DE APPSFLYER
		AppsFlyerLib.getInstance().registerConversionListener(this, new ConversionListener(this));

		// *** DEEP LINKING
		deepLinkHandler = new DeepLinkHandler(this);
		boolean bShowAppStart;
		// When the app was in the background without a running tracker, the splash is shown
		// whether or not a deep link exists. Otherwise a handled deep link skips it.
		if (RadarApp.inBackground && !RadarApp.instance.isTrackerStarted())
			bShowAppStart = true;
		else
			bShowAppStart = !deepLinkHandler.handle();
		if (!bShowAppStart)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.splash);
		
		// *** INICIALIZAR ADS
		if (AppUtils.adsCondition.isEnabled())
		{
			// The listener only logs each adapter's description and latency; nothing waits for it.
			OnInitializationCompleteListener initListener = new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
					Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
					for(String adapterClass : statusMap.keySet()){
						AdapterStatus status = statusMap.get(adapterClass);
						Logger.debug("MyApp", String.format(
								"Adapter name: %s, Description: %s, Latency: %d",
								adapterClass,
								status.getDescription(),
								status.getLatency()));
					}
				}
			};

			MobileAds.initialize(this, initListener);
		}
		
		// All launch extras are kept and passed to MainActivity by goToMain as the notification
		// data.
		fcmData = getIntent().getExtras();
		
		LogSettings.LOG_LEVEL_VISIBLE = 49;
		
		// Recordar si estaba purchasing
		if (savedInstanceState != null)
			purchasing = savedInstanceState.getBoolean("purchasing");
		else
			purchasing = false;
		
		// Created on the main thread in onCreate, so posted runnables such as the EULA step run on
		// the UI thread.
		mainHandler = new Handler();

		// Validar la licencia
		LicenseChecker licenseChecker = new LicenseChecker(this, 
				AppUtils.publicKey, 
				"", 
				DeviceId.getDeviceId(this), null);
		Lifecycle lifecycle = getLifecycle();
		// Moves the checker's observer from any earlier lifecycle to this activity's, so the check
		// follows this screen's lifecycle and no old observer is left registered.
		Lifecycle oldLifecycle = licenseChecker.lifecycle;
		if (oldLifecycle != null)
			oldLifecycle.removeObserver(licenseChecker.lifecycleObserver);
		licenseChecker.lifecycle = lifecycle;
		if (lifecycle != null)
			lifecycle.addObserver(licenseChecker.lifecycleObserver);
		licenseChecker.checkLicense(new LicenseCallback(this, licenseChecker));
	}
	
	@Override
	public void onDestroy()
	{
		// The dialog may already be detached, so a failing dismiss is ignored.
		if (currentDialog != null)
		{
			try { currentDialog.dismiss(); }
			catch (Exception e) { }
		}
		
		if (updateHandler != null)
		{
			// Removes any pending updateTimeTask so it can't run after the activity is destroyed.
			updateHandler.removeCallbacks(updateTimeTask);
		}

		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Replaces the stored deep link, so the next handle() call, in goToMain, acts on the
		// newest intent.
		deepLinkHandler.deepLink = new DeepLink(intent);
		if (DebugFlags.enabled) {
			deepLinkHandler.logDeepLink();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		final GPSTracker tracker = GPSTracker.instance;
		if (tracker != null) {
			// Stops the GPS tracker's overlay while the splash is in front, if a tracker instance
			// exists.
			tracker.stopOverlay();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		// Guardar si estaba purchasing
		outState.putBoolean("purchasing", purchasing);
	}
	
	public final void requestPushToken()
	{
		PushToken.fetchToken(new TokenCallback(this));
	}

	/**
	 * Shows the spinner, then decides between going straight to checkFirstUse and fetching the
	 * database through checkDatabaseUpdate.
	 */
	public void loadDatabase(int forceUpdate)
	{
		View loading_indicator = findViewById(R.id.loading_indicator);
		loading_indicator.setVisibility(View.VISIBLE);
		
		try
		{
			// The first instance clears databases of an older format: before a download, not after it
			RadarDatabase.getInstance();
			RadarDatabase.setCountry(Settings2.getCountry());
			
			File databaseDir = new File(AppUtils.filesPath);
			if (!databaseDir.exists())
			{
				databaseDir.mkdirs();
			}

			File displayFile = new File(databaseDir, RadarDatabase.currentDbFileName());
			boolean bMissingFile = !displayFile.exists();
			boolean bCheckRemoteFile;
			// An existing file is stale when its stored version differs from the current date
			// string, for example a stored version of one day against today's string.
			if (!bMissingFile)
			{
				String dbDate = RadarDatabase.currentDateString();
				String fileDate = RadarDatabase.getDbVersion();
				Logger.debug("++ DATES DB:", dbDate + " ::: " + fileDate);
				bCheckRemoteFile = !dbDate.equals(fileDate);
			}
			else
			{
				// A missing file gets today's date written as its version before it is downloaded,
				// so the next launch compares against that date.
				String dbDate = RadarDatabase.currentDateString();
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString(RadarDatabase.versionPrefKey, dbDate).apply();
				bCheckRemoteFile = false;
			}

			// Order matters: a current file continues at once, and a missing file always downloads
			// (with retry). A stale file updates only when auto-update is on (default true) and
			// the "gift_free_updates" feature is unlocked; otherwise the old file is used.
			if (!bMissingFile && !bCheckRemoteFile)
				checkFirstUse();
			else if (bMissingFile || (Settings2.getPreferences().getBoolean("m_bUpdateAuto", true)
					&& PrefsHelper.featureGate.isUnlocked(BaseActivity.currentActivity, "gift_free_updates")))
				checkDatabaseUpdate(bMissingFile);
			else
				checkFirstUse();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests coarse and fine location together. One combined result is handled: granted goes on
	 * to checkLocation, and the two denial cases show a dialog that can't be dismissed.
	 */
	public final void requestLocationPermissions()
	{
		ArrayList<String> perm = new ArrayList<String>();
		perm.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		perm.add(Manifest.permission.ACCESS_FINE_LOCATION);
		requestPermissions(perm.toArray(new String[0]), new BaseActivity.PermissionCallback()
		{
			@Override
			public void onPermissionResult(int result)
			{
				// Si tiene el permiso continuar con el resto de inicializaciones
				// De lo contrario mostrar un mensaje de error
				CustomAlertDialog.Builder builder = null;
				switch (result)
				{
					case PackageManager.PERMISSION_GRANTED:
						AppConfig.Events.logEvent(Splash.this, "permissions_granted");
						checkLocation();
					break;
					
					case PackageManager.PERMISSION_DENIED:
						builder = new CustomAlertDialog.Builder(Splash.this);			
						builder.setMessage(R.string.permission_denied_warning);
						// Accepting asks again after a 10 ms delay, so the new request starts
						// after the dialog's click has been handled.
						builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.accept,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								(new Handler()).postDelayed(new Runnable() {
									@Override
									public void run() {
										requestLocationPermissions();
									}
								}, 10);
							}
						});
					break;
					
					// Asking again is no use here, so the button opens this package's system
					// settings screen and finishes the splash.
					case -2:	// Denegado para siempre
						builder = new CustomAlertDialog.Builder(Splash.this);			
						builder.setMessage(R.string.permission_always_denied_warning);
						builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, 
								new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Abrir los ajustes de la app
								(new Handler(Looper.getMainLooper()))
								.post(new Runnable() {
									
									@Override
									public void run() {
										Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							            		   Uri.fromParts("package", "com.bridemex.radars_uk_free", null));
							            startActivity(i);
							            finish();
									}
								});
							}
						});
					
					break;
				}
				
				// Both denial dialogs share the title, image and non-cancelable setting; the
				// granted case leaves builder null and shows nothing.
				if (builder != null)
				{
					String title = getString(R.string.permision_warning_gps);
					builder.setTitle(title);
					builder.setImage(R.drawable.i_permitir_gps);
					builder.params.cancelable = false;
					CustomAlertDialog dialog = new CustomAlertDialog(builder);
					dialog.show();
				}
			}
		});
	}
}
