package app.radar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radars_uk_free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.image.ImageLoader;
import app.ads.AdCallback;
import app.login.Account;
import app.sound.AudioRouter;
import app.ui.dialog.CustomAlertDialog;
import app.ads.InterstitialAd;
import app.billing.BillingManager;
import app.billing.Product;
import app.billing.PurchaseInfo;
import app.billing.PurchaseStore;
import app.ui.CountryPicker;
import network.FindCountryTask;

/**
 * The app's shared state and small helpers: the current country and its database, the licence,
 * rights and ad gates, the night and alert colours, and sharing.
 */
public final class AppUtils {

    /** A gate that is open or closed; the licence, ad and verification gates are these. */
    public interface Condition {
        boolean isEnabled();
    }

    /** Receives the messages of a database download: what 0 = done, 1 = cancelled, 2 = error (arg1 the error). */
    public interface DbCallback {
        void onMessage(Message msg);
    }

    /** A country the app has radars for: its code (database folder, web service) and its ISO 3166 code. */
    public static final class Country {
        public final String code;
        public final String isoCode;

        public Country(String code, String isoCode) {
            this.code = code;
            this.isoCode = isoCode;
        }
    }

    /** The app's licence: free until applyPurchase records a bought pro upgrade (the store answers unpaid). */
    public static final class License {
        private boolean free = true;

        public boolean isFree() {
            return free;
        }
    }

    /** What the licence server last answered: whether the install may run, and the answer's code. */
    public static final class Rights {
        public boolean granted;
        public int code;
    }

    private static final Country[] COUNTRIES = {
            new Country("uk", "GB"),
            new Country("ie", "IE"),
            new Country("fr", "FR"),
            new Country("es", "ES"),
    };

    // Screen mode setting (0 automatic, 1 portrait, 2 landscape) -> requested orientation
    private static final int[] SCREEN_ORIENTATIONS = {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
    };

    // Current country, set by RadarDatabase.setCountry and loadInfo
    public static String currentCountry;
    /** Folder of the current country's database files, ending in '/'. */
    public static String filesPath;
    public static double startLat;
    public static double startLong;
    public static boolean hasCameras;
    public static String gasStationsUrl;

    public static UpdateState updateState = UpdateState.UPDATED;

    public static final License license = new License();
    public static final Rights rights = new Rights();

    /** Salt of the licence answers kept on the device; no key ships with the sources. */
    public static final byte[] publicKey = new byte[0];

    /** Ads are shown while the app is free. */
    public static Condition adsCondition = license::isFree;
    /** The pro upgrade is offered while the app is free. */
    public static Condition goPro = license::isFree;
    /** The verified-user gate: closed until UserVerification opens it. */
    public static Condition condition = () -> false;

    /** Night mode colours; the settings keep an index into this, 0 being white. */
    public static int[] nightColors = {
            Color.WHITE, 0xFFFF5252, 0xFFFF9800, 0xFFFFEB3B,
            0xFF69F0AE, 0xFF40C4FF, 0xFF448AFF, 0xFFE040FB,
    };
    /** The user's position icon in each night colour (same order as nightColors). */
    public static int[] nightIcons = {
            R.drawable.user_location_0, R.drawable.user_location_1, R.drawable.user_location_2, R.drawable.user_location_3,
            R.drawable.user_location_4, R.drawable.user_location_5, R.drawable.user_location_6, R.drawable.user_location_7,
    };
    /** Colours by alert type, loaded from R.array.alert_colors by the first screen that needs them. */
    public static int[] alertColors;
    /** Colours by reliability level - 1, loaded from R.array.reliability_colors. */
    public static int[] reliabilityColors;

    /** Colour of an alert whose colour name is missing or unknown. */
    private static final int DEFAULT_ALERT_COLOR = Color.GRAY;

    /** Makers' settings screens where an app can be kept running in the background. */
    public static final Intent[] powerManagerIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")),
    };

    /** Whether the app is exempt from the battery saver; while not, the tracker warns about it. */
    public static boolean batterySaverExempt;

    // Radar engine version 1.0.6 (rb_version 106 in the web service requests)
    public static final int[] engineMajor = {1};
    public static final int[] engineMinor = {0};
    public static final int[] engineRevision = {6};

    /** The approaching-radar dialog on screen, or null; the tracker makes it. */
    public static RadarAlertDialog radarDialog;

    /** The interstitial loaded last (at the splash screen), or null; shown by showInterstitial. */
    public static InterstitialAd interstitialAd;

    /** Store products looked up so far, by key (StoreCallback fills it). */
    public static final Map<String, Product> products = new HashMap<>();

    /** Package of the text-to-speech engine to speak with; null for the system's default one. */
    public static String ttsEngine;

    private AppUtils() {
    }

    // region Countries

    public static Country[] getCountries() {
        return COUNTRIES;
    }

    /** Position of the country with this code in getCountries(), or -1. */
    public static int indexOfCountry(String code) {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i].code.equals(code))
                return i;
        }
        return -1;
    }

    /** The country's name in the user's language, or null for a code the app doesn't know. */
    public static String getCountryName(String code) {
        int index = indexOfCountry(code);
        if (index == -1)
            return null;
        return new Locale("", COUNTRIES[index].isoCode).getDisplayCountry();
    }

    /**
     * Asks the platform's geocoder for the country at a point. Blocks: call it off the main thread.
     * @return the app's code of that country, or null when the geocoder can't tell or the app has
     * no radars there
     */
    public static String findCountry(Context context, double latitude, double longitude) {
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            return null;
        }
        if (addresses == null || addresses.isEmpty())
            return null;
        String isoCode = addresses.get(0).getCountryCode();
        for (Country country : COUNTRIES) {
            if (country.isoCode.equalsIgnoreCase(isoCode))
                return country.code;
        }
        return null;
    }

    /** findCountry in the background; the callback gets the code, or null, on the main thread. */
    public static void findCountry(Context context, double latitude, double longitude, FindCountryTask.CountryCallback callback) {
        new FindCountryTask(context, callback).execute(latitude, longitude);
    }

    /** Asks the app's web service for the country at a point; the callback gets its "country_code". */
    public static void fetchCountry(Context context, double latitude, double longitude, RadarWebApi.JsonCallback callback) {
        RadarWebApi.getCountry(latitude, longitude, callback);
    }

    /** Lets the user choose a country from getCountries(); the listener gets its position. */
    public static void showCountryPicker(final CountryPicker.OnPickListener listener) {
        String[] names = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            names[i] = getCountryName(COUNTRIES[i].code);
        }
        new AlertDialog.Builder(BaseActivity.getActivity())
                .setTitle(R.string.choose_country)
                .setItems(names, (dialog, which) -> listener.onPick(which, true))
                .setCancelable(false)
                .show();
    }

    // endregion

    // region Database

    /**
     * Brings the current country's database up to date with the web service (DatabaseDownloader);
     * the callback gets its result message on the main thread.
     */
    public static void checkDatabase(Activity activity, final DbCallback callback) {
        new DatabaseDownloader(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                callback.onMessage(msg);
            }
        }).start();
    }

    /**
     * Runs a database task of the settings screen on the main thread, after the event being handled.
     * A database update (id 1) of the free version without the free-updates gift goes through the
     * update offer (buy, watch a video, or update after an ad).
     * @param id which task it is: 1 database update, 5 country change
     */
    public static void startTask(Runnable task, int id) {
        if (id == 1 && license.isFree() && !PrefsHelper.instance.hasGift(BaseActivity.getActivity(), "gift_free_updates"))
            app.alert2.UpdateDialogFragment.show(task);
        else
            new Handler(Looper.getMainLooper()).post(task);
    }

    // endregion

    // region Colours

    /** The night colour at an index of nightColors (the night colour setting). */
    public static int nightColorForIndex(int index) {
        return nightColors[index];
    }

    /** The colour of a reliability level (1..4); the colours are read from R.array.reliability_colors once. */
    public static int reliabilityColor(int level) {
        if (reliabilityColors == null)
            reliabilityColors = app.support.ResourceUtils.getColorArray(RadarApp.getAppContext(), R.array.reliability_colors);
        return reliabilityColors[level - 1];
    }

    /** Index of a colour in nightColors; 0 (white) for a colour not in it. */
    public static int nightIndexForColor(int color) {
        for (int i = 0; i < nightColors.length; i++) {
            if (nightColors[i] == color)
                return i;
        }
        return 0;
    }

    /** A colour given by name ("red") or as #RRGGBB / #AARRGGBB; DEFAULT_ALERT_COLOR when missing or unknown. */
    public static int colorOf(String colorName) {
        if (colorName == null)
            return DEFAULT_ALERT_COLOR;
        try {
            return Color.parseColor(colorName);
        } catch (IllegalArgumentException e) {
            return DEFAULT_ALERT_COLOR;
        }
    }

    /** The icon of an alert type: drawable "ic_alert_<type>", 0 when there is none. */
    public static int getAlertIcon(Context context, int type) {
        return context.getResources().getIdentifier("ic_alert_" + type, "drawable", context.getPackageName());
    }

    // endregion

    // region Alerts

    /** How long ago a user alert was reported ("5 minutes ago"); "" for an alert without that time. */
    public static String formatTime(RadarAlert alert) {
        if (alert.time == null)
            return "";
        long now = System.currentTimeMillis();
        long age = (alert.time.hour * 60L + alert.time.minute) * DateUtils.MINUTE_IN_MILLIS;
        return DateUtils.getRelativeTimeSpanString(now - age, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** Distance to an alert in the country's units; "" while none has been measured. */
    public static String formatDistance(RadarAlert alert) {
        if (alert.distance < 0)
            return "";
        return RadarDatabase.getInstance().formatDistance(alert.distance);
    }

    // endregion

    // region Ads

    /**
     * Shows interstitialAd when one has loaded and the ads gate is open (or force is set); the
     * listener then hears when it closes.
     * @return whether the ad is shown
     */
    public static boolean showInterstitial(boolean force, AdCallback listener) {
        InterstitialAd ad = interstitialAd;
        if (ad == null || !ad.loaded || !(force || adsCondition.isEnabled()))
            return false;
        ad.listener = listener;
        ad.show();
        return true;
    }

    // endregion

    // region Licence, rights, hidden values

    /**
     * Buys sku in the store; once the store reports it bought, applyPurchase turns the app pro.
     * origin names the screen that asked.
     */
    public static void launchPurchase(final Activity activity, final String sku, String origin) {
        BillingManager.purchase(activity, sku, status -> {
            if (status == BillingManager.Status.SUCCESS)
                applyPurchase(activity, sku);
        });
    }

    /** Asks the store for the owned purchases, then applyPurchase; the callback, if any, hears the store's answer. */
    public static void checkPurchase(final String sku, final BillingManager.Callback callback) {
        BillingManager.queryPurchases(status -> {
            if (status == BillingManager.Status.SUCCESS && BaseActivity.getActivity() != null)
                applyPurchase(BaseActivity.getActivity(), sku);
            if (callback != null)
                callback.onResult(status);
        });
    }

    /**
     * Turns the app pro when the store reported sku bought and paid (PURCHASED; a pending purchase
     * is not): the licence is no longer free, the features the Pro screen sells are granted, and
     * ProUpgradeMessage tells the open screens.
     * @return whether the app is pro
     */
    public static boolean applyPurchase(Context context, String sku) {
        PurchaseInfo purchase = PurchaseStore.find(sku);
        if (license.free && purchase != null && purchase.state == PurchaseInfo.State.PURCHASED) {
            license.free = false;
            for (String feature : new String[]{"gift_bt_auto_connect", "gift_background_alerts", "gift_night_themes", "gift_free_updates"})
                PrefsHelper.grantGift(context, feature);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ProUpgradeMessage"));
        }
        return !license.free;
    }

    /** Records the licence server's answer. */
    public static void applyRights(Rights rights, boolean granted, int code) {
        rights.granted = granted;
        rights.code = code;
    }

    /** Hidden (encoded) keys stay hidden: no decoder ships, the value is handed back as it is. */
    public static String decodeKey(String encoded) {
        return AppConfig.Strings.lookup(encoded);
    }

    /** The ad unit id under an encoded name; hidden values are not decoded (see decodeKey). */
    public static String getAdUnitId(String encodedId) {
        return AppConfig.Strings.lookup(encodedId);
    }

    /** Request payload for the web service: UTF-8 bytes in Base64. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** SHA-256 of the UTF-8 text, in lower-case hex; sent beside an encoded payload. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region Device, settings, sharing

    /** A string of the app's resources; the tracker speaks these. */
    public static String getString(int resId) {
        return RadarApp.getAppContext().getString(resId);
    }

    /** The language the voice speaks: that of the app's texts. */
    public static Locale getTtsLocale() {
        return Locale.forLanguageTag(getString(R.string.language_code));
    }

    /** Logs an analytics event; alsoAppsFlyer sends it to AppsFlyer too. */
    public static void logStat(String name, boolean alsoAppsFlyer) {
        AppConfig.DataStore.logUserEvent(RadarApp.getAppContext(), name, null, alsoAppsFlyer ? 3 : 1);
    }

    /** Whether the app may draw its overlay over other apps. */
    public static boolean canDrawOverlays() {
        return android.provider.Settings.canDrawOverlays(RadarApp.getAppContext());
    }

    /** Before the sound test: the tracker takes the volume setting. */
    public static void prepareSoundTest(Context context) {
        GPSTracker tracker = GPSTracker.instance;
        if (tracker != null)
            tracker.setSoundAmplification(Settings2.getInstance().getSoundAmplification());
    }

    /** After the voice setting changed: what is being said stops, the next locution takes the new voice. */
    public static void reloadVoice(Context context) {
        GPSTracker tracker = GPSTracker.instance;
        if (tracker != null)
            tracker.stopSounds();
    }

    /** A new database was downloaded: the tracker applies it at once. */
    public static void notifyDatabaseUpdated(Context context) {
        GPSTracker tracker = GPSTracker.instance;
        if (tracker != null)
            tracker.reload();
    }

    /**
     * Applies a refresh the settings asked for (the tracker reloads).
     * @return whether it is still pending (no tracker running)
     */
    public static boolean refresh() {
        GPSTracker tracker = GPSTracker.instance;
        if (tracker == null)
            return true;
        tracker.reload();
        return false;
    }

    /** Offset of the device's time zone from GMT now, in whole hours. */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /** Applies the screen mode setting (0 automatic, 1 portrait, 2 landscape). */
    public static void applyScreenMode(Activity activity, int screenMode) {
        activity.setRequestedOrientation(SCREEN_ORIENTATIONS[screenMode]);
    }

    public static void setPreference(String key, boolean value) {
        Settings2.getPreferences().edit().putBoolean(key, value).apply();
    }

    /** Opens the app's page in the store. */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Writes the bitmap to the cache folder the share provider serves.
     * @return the file, or null when it could not be written
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        File dir = new File(context.getCacheDir(), "shared");
        dir.mkdirs();
        File file = new File(dir, fileName.replace('/', '_'));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** Lets the user share a text, with an image from saveBitmap when image is not null, through any app. */
    public static void shareContent(Context context, String subject, String text, File image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Shares a road camera's picture, once loaded, with its source. */
    public static void shareCamera(Context context, ImageLoader camera) {
        File image = camera.bitmap != null ? saveBitmap(context, camera.bitmap, "camera.jpg", Bitmap.CompressFormat.JPEG) : null;
        shareContent(context, context.getString(R.string.mail_subj), context.getString(R.string.share_camera_text, camera.source), image);
    }

    /** Keeps the screen on while the dialog shows. */
    public static void prepareDialog(android.app.Dialog dialog) {
        if (dialog.getWindow() != null)
            dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The volume keys steer the stream that the warnings play on. */
    public static void onVolumeKey(Activity activity) {
        activity.setVolumeControlStream(AudioRouter.getInstance(activity).getStreamType());
    }

    /**
     * Whether a message dialog holds the dialog queue (a queued one waits behind the one shown); the
     * screens then hold back their own launch dialogs. The callers pass (true, null).
     */
    public static boolean checkPendingMessages(boolean show, Runnable run) {
        return CustomAlertDialog.isShowingDialog();
    }

    // endregion

    // region Account

    /** A login: the new account is registered with the app's web service. */
    public static void handleLogin(Account account) {
        Settings2.getPreferences().edit().putBoolean("rb_account_registered", false).apply();
        registerAccount(account);
    }

    /** Sends the account to the app's web service; its answer marks the account as registered. */
    public static void registerAccount(Account account) {
        RadarWebApi.FormParams params = RadarWebApi.baseParams();
        params.put("email", account.data.optString("email", ""));
        params.put("account_type", account.data.optString("account_type", ""));
        RadarWebApi.postToServer(RadarWebApi.buildUrl("ws_user.php"), params, new RadarWebApi.JsonCallback() {
            @Override
            public void onResult(org.json.JSONObject response, network.ErrorInfo errorInfo) {
                if (errorInfo == null)
                    Settings2.getPreferences().edit().putBoolean("rb_account_registered", true).apply();
            }
        });
    }

    /** Once a run, at the main screen: the analytics learn whether the user is logged in. */
    public static void startLoginFlow(Activity activity) {
        AppConfig.setUserProperty("logged_in", Account.getCurrent() != null ? "1" : "0");
    }

    // endregion
}
