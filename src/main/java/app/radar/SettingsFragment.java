/*
 * Builds the app's settings screen and keeps it in step with the shared Settings2 object, applying
 * each change as the user makes it. applySettings inflates the XML and caches every preference
 * (bit 1), then copies Settings2 values into the widgets while suppressChanges is set (bit 2).
 * User edits arrive in onSharedPreferenceChanged, which first copies every widget back into
 * Settings2 with saveSettings and then runs the side effect for that key. Action rows are handled
 * in onPreferenceTreeClick. Broadcast receivers rebuild the screen when features unlock, or
 * refresh the Bluetooth list; requests that arrive while the screen is in the background collect
 * in pendingFlags until onForeground. changeCountry and downloadDatabase switch or fetch the
 * per-country radar database and then call refreshAfterPurchase to reload the tracker and the
 * screen.
 */
package app.radar;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.appsflyer.share.ShareInviteHelper;
import com.renroren.preference.ITMultiSelectListPreference;
import com.renroren.preference.ITPreference;
import com.kizitonwose.colorpreferencecompat.ColorPreferenceCompat;
import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.MainActivity;
import com.bridemex.radarbot.NightModeManager;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.GoProActivity;
import com.bridemex.radarbot.magazine.MagazineIndexActivity;
import com.bridemex.radarbot.user.LoginActivity;
import com.bridemex.radars_uk_free.R;

import app.bluetooth.BluetoothState;
import app.consent.ConsentFlow;
import app.core.util.Logger;
import app.location.GpsUtils;
import app.location.LocationTracker;
import app.alert.AlertRenderer;
import app.alert.RadarDatabase;
import app.alert.RadarType;
import app.security.UserVerification;
import app.sound.RawSound;
import app.sound.Sound;
import app.radar.state.RunOnceHelper;
import app.alert2.BatteryOptimizationDialog;
import app.ui.dialog.AlertParams;
import app.ui.dialog.CustomAlertDialog;
import app.ui.CountryPicker;
import app.login.Account;
import app.text.util.Helpers;
import network.DeviceId;
import network.ErrorInfo;
import network.FindCountryTask;
import ui.ToastHelper;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * Settings screen that listens to its own shared preferences; the static instance lets database
 * callbacks and static helpers reach the live screen.
 */
public class SettingsFragment
        extends BaseSettingsFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no settings fragment
     * exists; the download handler and other static callers check it before use.
     */
    public static SettingsFragment instance = null;

    /**
     * Log tag passed to Logger.debug for the screen-building and Bluetooth traces.
     */
    public final String tag = SettingsFragment.class.getSimpleName();

    /**
     * true if currently loading values and don't execute actions (invoked callbacks for change events)
     */
    public boolean suppressChanges;

    /**
     * true for settings changes requires to destroy and rebuild current map (markers, boxes, etc ).
     */
    public boolean pendingReload;

    /**
     * Flags of pending application of options. Bit 1 rebuilds the screen, bit 2 refreshes the values.
     */
    public int pendingFlags;

    /**
     * Background receiver for features blocked/unblocked notifications.
     */
    public BroadcastReceiver featureReceiver = new BroadcastReceiver()

    {

        /**
         * Executed if some feature is unblocked.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Change menu options visibility depending on new features
            if (resumed)
                applySettings(1);
            else
                pendingFlags = 1;

        }

    };

    /**
     * Last country processed.
     * Used to check if country has changed.
     */
    public String lastCountry;

    /**
     * Handler that schedules the end of a sound test; it is replaced on each test after its
     * pending callbacks are removed, so only the latest test's end runnable stays queued.
     */
    public Handler soundTestHandler;

    /**
     * Like every preference field below, this is assigned only during a rebuild in applySettings
     * and is null before the first one; saveSettings and the refresh step read them without null
     * checks.
     */
    public SwitchPreferenceCompat silenceCallPref;

    /**
     * Toggled back off by the overlay permission dialog when the user declines or cancels it;
     * lockOption may also turn it into a locked row.
     */
    public SwitchPreferenceCompat overlayPref;

    /**
     * We need when toggle map visibility
     */
    public Preference mapCountryPref;

    /**
     * We need when toggle map visibility
     */
    public SwitchPreferenceCompat mapPref;

    /**
     * We need when update current value
     */
    public ListPreference radarDisplayPref;

    /**
     * We need when update current value
     */
    public ListPreference screenModePref;

    /**
     * We need when update current value (country)
     */
    public Preference updateDatabasePref;

    /**
     * We need when toggle enabled state
     */
    public SwitchPreferenceCompat directionWarningPref;

    /**
     * We need when toggle enabled state
     */
    public SwitchPreferenceCompat voiceWarningPref;

    /**
     * We need when toggle enabled state
     */
    public SwitchPreferenceCompat soundWarningPref;

    /**
     * We need when toggle enabled state
     */
    public SwitchPreferenceCompat vibrationWarningPref;

    /**
     * We need when update current value (country)
     */
    public ListPreference alert1DistancePref;

    /**
     * We need when update current value (country)
     */
    public ListPreference permanentAlertDistancePref;

    /**
     * We need when toggle enabled state
     */
    public SwitchPreferenceCompat speedLimitWarningPref;

    /**
     * We need when toggle enabled state
     */
    public SwitchPreferenceCompat gpsLostWarningPref;

    /**
     * We need when update current value (country)
     */
    public ListPreference userSpeedLimitPref;

    /**
     * We need when toggle enabled state
     */
    public SwitchPreferenceCompat userSpeedLimitWarningPref;

    /**
     * We need when toggle enabled state
     */
    public SwitchPreferenceCompat backgroundGpsPref;

    /**
     * We need when toggle selected night mode option
     */
    public ListPreference nightModePref;

    /**
     * We need when change night mode color
     */
    public ColorPreferenceCompat nightModeColorPref;

    /**
     * We need when show or hide traffic incidents
     */
    public SwitchPreferenceCompat trafficPref;
    /**
     * Shown only when AppConfig.DataStore.hasGoogleServices returns true; it is still read and
     * written while hidden.
     */
    public SwitchPreferenceCompat gpsFusedPref;

    /**
     * We need when toggle country change settings
     */
    public SwitchPreferenceCompat countryAutoPref;

    /**
     * We need when toggle update settings
     */
    public SwitchPreferenceCompat updateAutoPref;

    /**
     * When user toggle speaker usage
     */
    public SwitchPreferenceCompat speakerPref;

    /**
     * When user toggle handsfree
     */
    public SwitchPreferenceCompat handsfreePref;

    /**
     * Multi-select list whose entries are device names and whose entry values are device
     * addresses, both filled by refreshBluetoothDevices; on Android 11 and later onResume decides
     * whether its dialog opens or a permission click listener runs instead.
     */
    public ITMultiSelectListPreference bluetoothAutoStartPref;
    /**
     * Placeholder that is visible exactly when the Bluetooth list has no entries; clicking it
     * shows an explanation dialog.
     */
    public Preference bluetoothEmptyPref;

    /**
     * saveSettings reads this value with Integer.parseInt while the refresh step sets it by index,
     * so its entry values must be the numeric strings of their own positions.
     */
    public ListPreference autoPowerOffPref;

    /**
     * Same index and value round trip as the auto power-off list; a change is also forwarded to a
     * running GPS tracker as sound amplification.
     */
    public ListPreference soundVolumePref;

    /**
     * A change to this list, or to the TTS text switch, reloads the voice through
     * AppUtils.reloadVoice.
     */
    public ListPreference voicePref;

    /**
     * Created in code only when the radar types are rebuilt and AppUtils.hasCameras is set;
     * otherwise it stays null, and saveSettings then leaves settings.showTrafficCameras unchanged.
     */
    public SwitchPreferenceCompat trafficCamerasPref;

    /**
     * Mirrors settings.useTextForTTS; toggling it triggers a voice reload like the voice list
     * does.
     */
    public SwitchPreferenceCompat ttsTextPref;

    /**
     * Removed from its group when the overlay option is locked, but the field keeps the detached
     * preference, so saveSettings still reads its checked state.
     */
    public SwitchPreferenceCompat fullSizeWidgetPref;


    ////  OVERRIDES

    /**
     * Filter settings view was backgrounded.
     */
    @Override
    public void onBackground()
    {
        // Remember state
        resumed = false;

        // If pending reload, make sure we reload map after main screen is visible again
        if (pendingReload)
        {
            // The tracker exists only while GPS is running; with none, there is no trip state to
            // clear and the reload request simply stays in pendingReload.
            GPSTracker tracker = GPSTracker.instance;
            if (tracker != null)
                tracker.tripStarted = false;
        }
    }

    /**
     * Filter settings view was foregrounded.
     */
    @Override
    public void onForeground()
    {
        // Remember state and apply accumulated pending changes
        resumed = true;
        // The compound assignment ORs the refresh bit into the pending requests before the call,
        // so coming back always refreshes values: a pending 1 from featureReceiver becomes 3
        // (rebuild plus refresh), and 0 becomes 2 (refresh only).
        applySettings(pendingFlags |= 2);
        // Cleared after applying so the same requests are not replayed on the next foreground.
        pendingFlags = 0;
    }

    /**
     * Disables the first radar type and schedules a rebuild of the settings view
     */
    @Override
    public void resetFilters()
    {
        // Get Settings object
        Settings2 settings = Settings2.getInstance();

        // Every type in the loaded database is re-enabled by its id; radarEnabled must be
        // indexable by each id the database lists.
        for (RadarType type : RadarDatabase.radarTypes)
        {
            int id = type.id;
            AppUtils.Condition ads = AppUtils.adsCondition;
            settings.radarEnabled[id] = true;
        }

        // Type 0 ends up disabled even though the loop enabled it; the radar options list also
        // skips id 0, so it never has a switch of its own.
        settings.radarEnabled[0] = false;

        // Must refresh settings view and force reload
        pendingFlags = 1;
        // Plain assignment replaces any earlier request with a rebuild, and that rebuild also
        // refreshes values because applySettings widens bit 1 to all bits.
        pendingReload = true;
    }

    /**
     * Check whether an option is locked by its purchase state.
     * Locked options are hidden or marked as locked, and true is returned.
     */
    public boolean lockOption(Preference pref, String feature)
    {
        // Locked?
        boolean locked =  (feature == null) ? AppUtils.license.isFree() : !PrefsHelper.featureGate.isUnlocked(getContext(), feature);

        // If required, hide or show "PRO" banner on disabled options
        if (locked)
        {
            // With a null feature, the lock depends only on whether the license is free; with a
            // feature name, only the feature gate decides, so a paid license does not by itself
            // unlock a gated option.
            String configTag = AppConfig.TAG;

            // Custom look for locked features
            if (DebugFlags.enabled)
                Logger.debug("*** hide_locked_options", "" + AppConfig.getInstance().getBoolean("hide_locked_options"));

            // A remote config boolean chooses between hiding the locked option entirely and
            // showing it disguised as a locked row.
            if (AppConfig.getInstance().getBoolean("hide_locked_options"))
                pref.setVisible(false);
            else
            {
                // Renaming the key to "key_locked" sends clicks to the locked branch of
                // onPreferenceTreeClick, which opens the upgrade screen; making it non-persistent
                // and rejecting every new value with false keeps taps from storing anything or
                // firing a change event.
                pref.setKey("key_locked");
                pref.setPersistent(false);
                pref.setOnPreferenceChangeListener((lockedPref, newValue) -> false);
                // The locked widget layout replaces the normal switch or arrow on the right side
                // of the row.
                pref.setWidgetLayoutResource(R.layout.locked_widget);
            }
        }

        // Return locked state
        return locked;
    }

    public final void handleUnknownKey()
    {
    }

    /**
     * Returns the index of the current value of a list, or the default index if the value is invalid.
     */
    public final int indexOfValue(ListPreference pref, int defIndex)
    {
        // findIndexOfValue returns -1 when the stored value is not among the entry values; for
        // example, a stored "7" on a list whose values run "0" to "4" reports the problem and
        // falls back to defIndex.
        int index = pref.findIndexOfValue(pref.getValue());
        if (index == -1) {
            getContext();
            AppConfig.recordException(new Exception("Invalid ListPreference value: " + index));
            return defIndex;
        }
        return index;
    }

    /**
     * Build the preference screen.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // No reload needed
        pendingFlags = 0;

        // Bit 1 triggers a rebuild, which inside applySettings becomes a full refresh too, so the
        // first build also loads every value; pendingFlags is zeroed first so no stale request is
        // replayed at the next foreground.
        applySettings(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Published before the context check so static callers can find the fragment even when
        // receiver registration is skipped.
        instance = this;

        // Listen for unlocked features.
        Context context = getContext();
        // Without a context no receivers are registered; onDestroy likewise unregisters only when
        // a context is available.
        if (context == null)
            return;

        // The feature receiver listens on the app-local broadcast manager, either rebuilding at
        // once or leaving a rebuild request in pendingFlags while the screen is hidden.
        Helpers.registerReceiverForAction("AppFeatureValueChangedMessage", LocalBroadcastManager.getInstance(context), featureReceiver);
        // The same Bluetooth receiver is registered once for each of three actions; the single
        // unregisterReceiver in onDestroy removes it for all of them.
        context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED));
        context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Override
    public void onDestroy()
    {
        // Cleared before teardown so that static callers such as the download handler stop
        // reaching a fragment that is being destroyed.
        instance = null;
        super.onDestroy();

        Context context = getContext();
        if (context != null)
        {
            // Must pair with the registrations in onCreate: the feature receiver on the local
            // manager and the Bluetooth receiver on the context.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(featureReceiver);
            context.unregisterReceiver(bluetoothReceiver);
        }
    }

    /**
     * Activity is going background.
     * We stop listening to preference changes.
     */
    @Override
    public void onPause()
    {
        // The listener is removed on pause and added on resume, so only a visible screen reacts to
        // preference writes.
        super.onPause();

        // Remove listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Activity is resumed.
     * We add a listener to preference changes.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Install listener to update preferences immediately
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // On Android 11 and later, Bluetooth auto-start requires background location; this is
        // re-checked on every resume so that returning from the system permission screen with
        // access granted re-enables the device dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            if (bluetoothAutoStartPref != null)
            {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    bluetoothAutoStartPref.setDialogEnabled(true);
                    bluetoothAutoStartPref.setOnPreferenceClickListener(null);
                }
                else
                {
                    bluetoothAutoStartPref.setDialogEnabled(false);
                    // Without the permission, a tap runs the background-location listener instead
                    // of opening the device list.
                    bluetoothAutoStartPref.setOnPreferenceClickListener(new BackgroundLocationClickListener(this));
                }
            }
        }
    }

    /**
     * Main handler for preferences changes
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // No change on loading values?
        if (suppressChanges)
            return;

        // Update settings data from property panels
        saveSettings();

        // Get Settings object
        Settings2 settings = Settings2.getInstance();

        // Action depending on changed preferences
        if (key.equals("key_modo_pantalla"))
        {
            // saveSettings has already stored the new screen mode, so the value applied here is
            // the one just chosen.
            int index = settings.screenMode;
            AppUtils.applyScreenMode(MainActivity.instance, index);
        }
        else if (key.equals("key_mapa"))
        {
            // Only flags the reload; onBackground hands it to the tracker once the user leaves
            // this screen.
            pendingReload = true;
        }
        else if (key.equals("key_show_overlay"))
        {
            // If has overlay permission, start/stop overlaymanager
            if (AppUtils.canDrawOverlays())
            {
                // With overlay permission, the running tracker updates its overlay to match the
                // new setting, whether that means showing it or removing it.
                GPSTracker tracker = GPSTracker.instance;
                if (tracker != null)
                    tracker.updateOverlay();
            }
            // Otherwise, show warning message
            else if (settings.showOverlay)
            {
                // Reached only when the switch was turned on without permission; turning it off
                // without permission does nothing.
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
                builder.setTitle(R.string.permision_warning);
                builder.setMessage(R.string.overlay_permission_message);
                builder.setButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Open settings requesting permission to display over other applications
                                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getContext().getPackageName())));
                            }
                        });
                // Unchecking the switch writes a new preference value, which fires this listener
                // again; saveSettings then stores showOverlay as false, so the dialog is not shown
                // a second time.
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Uncheck
                                overlayPref.setChecked(false);
                            }
                        });
                // The cancel listener covers back-button and outside-tap dismissal, which would
                // otherwise leave the switch on without permission.
                builder.params.cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Uncheck
                        overlayPref.setChecked(false);
                    }
                };
                // The dialog is built from the builder's params, including the cancel listener set
                // directly on them.
                CustomAlertDialog dialog = new CustomAlertDialog(builder);
                dialog.show();
            }
        }
        else if (key.equals("key_settings_traffic"))
        {
            // We must set map's param
            boolean incidents = settings.showTrafficIncidents;
            // With no map fragment present, the setting is only stored.
            RadarMapFragment mapFragment = RadarMapFragment.instance;
            if (mapFragment != null)
                mapFragment.setTrafficEnabled(incidents);

        }
        else if (key.equals("key_settings_night_mode"))
        {
            // Night mode changes are applied straight away through the night mode manager using
            // the stored mode id.
            NightModeManager.getInstance().applyMode(settings.nightModeId);
        }
        else if (key.equals("key_settings_night_mode_color"))
        {
            // A color change re-applies the current mode id after saveSettings has stored the new
            // color index.
            NightModeManager.getInstance().applyMode(settings.nightModeId);
        }
        else if (key.equals("key_settings_gps_fused"))
        {
        }
        else if (key.equals("key_settings_country_change_auto"))
        {
            // Find the current country when automatic country change is enabled
            if (settings.autoChangeCountry)
            {
                // The lookup needs a cached location; without one, enabling automatic country
                // change does nothing until another code path supplies a country.
                Location location = LocationTracker.loadCachedLocation(RadarApp.getAppContext());
                if (location != null) 
                {
                    // See if Google can help us or we have to get help from our api
                    AppUtils.findCountry(RadarApp.getAppContext(), location.getLatitude(), location.getLongitude(), new FindCountryTask.CountryCallback() {
                        @Override
                        public void onCountryFound(String countryCode) {
                            Helpers.logConcat("Google onCountryFound: ", countryCode, "GPSTracker");

                            if (countryCode != null) {
                                changeCountry(SettingsFragment.this, countryCode);
                            } else {
                                RadarWebApi.getCountry(location.getLatitude(), location.getLongitude(), new RadarWebApi.JsonCallback() {
                                    @Override
                                    public void onResult(JSONObject response, ErrorInfo error) {

                                        // Change to the country found
                                        String countryCode = null;
                                        // On an API error the code stays null and the country is
                                        // left as it is; optString's null default covers a
                                        // response without "country_code".
                                        if (error == null)
                                            countryCode = response.optString("country_code", null);
                                        if (DebugFlags.enabled)
                                            Helpers.logConcat("Country found: ", countryCode, "COUNTRY NOM.");
                                        if (countryCode != null)
                                            changeCountry(SettingsFragment.this, countryCode);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } else if (key.equals(bluetoothAutoStartPref.getKey())) {
            // Each selected address is turned back into a name through the current entries; an
            // address that is no longer listed, for example an unpaired device, uses its address
            // as its name.
            ArrayList<BtDevice> tmp = new ArrayList<>();
            CharSequence[] entries = bluetoothAutoStartPref.getEntries();
            for (final String address : bluetoothAutoStartPref.getValues()) {
                int index = bluetoothAutoStartPref.findIndexOfValue(address);
                String name = (index != -1) ? entries[index].toString() : address;
                tmp.add(new BtDevice(name, address));
                Logger.debug(tag, name + " -> " + address);
            }

            SharedPreferences devices = Settings2.getPreferences();
            // The selection is stored as three parallel lists, so position i in names, aliases and
            // addresses describes the same device; an empty selection removes the three keys
            // instead of storing empty lists.
            if (!tmp.isEmpty()) {
                ArrayList<String> names = new ArrayList<>(tmp.size());
                ArrayList<String> aliases = new ArrayList<>(tmp.size());
                ArrayList<String> addresses = new ArrayList<>(tmp.size());

                for (BtDevice device : tmp) {
                    names.add(device.name);
                    // The alias comes from whatever the BtDevice constructor set from the name and
                    // address passed in.
                    aliases.add(device.alias);
                    addresses.add(device.address);
                }

                Settings2.putStringList(devices, "bt_devices_name", names);
                Settings2.putStringList(devices, "bt_devices_alias", aliases);
                Settings2.putStringList(devices, "bt_devices_address", addresses);
            } else {
                Settings2.removeKey(devices, "bt_devices_name");
                Settings2.removeKey(devices, "bt_devices_alias");
                Settings2.removeKey(devices, "bt_devices_address");
            }

            //
            // Show protected apps dialog
            //
            if (!tmp.isEmpty()) {
                Context context = getContext();
                // The power-saver prompt flags live in the "settings_radar" preferences file and
                // are shared by every showing of this dialog.
                SharedPreferences global = context.getSharedPreferences("settings_radar", Context.MODE_PRIVATE);

                // Not needed if user asked to ignore it or no power manager settings screen exists
                boolean dontShowAgain = global.getBoolean("powersaver.dontShowAgain", false);
                Intent intent = null;
                // The first power manager intent that resolves to an installed activity is used;
                // if none resolve, the dialog is not shown at all.
                for (final Intent defaultIntent : AppUtils.powerManagerIntents) {
                    if (context.getPackageManager().resolveActivity(defaultIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        intent = defaultIntent;
                        break;
                    }
                }

                // Show alert explaining the importance of protected mode
                if (!dontShowAgain && intent != null) {
                    // This define dont show again option
                    View checkView = LayoutInflater.from(context).inflate(R.layout.check_alert, null, false);
                    AppCompatCheckBox check = checkView.findViewById(R.id.check);
                    check.setText(R.string.dont_show_again);
                    // The checkbox writes its choice through a listener bound to the same
                    // preferences file that dontShowAgain is read from.
                    check.setOnCheckedChangeListener(new DontShowAgainListener(global));

                    // Create alert view
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
                    // The builder's params are edited directly to set the alert icon; icon is
                    // cleared so that iconRes is the one used.
                    AlertParams params = builder.params;
                    params.iconRes = android.R.drawable.ic_dialog_alert;
                    params.icon = null;
                    builder.setTitle(R.string.protected_apps);
                    builder.setMessage(R.string.protected_apps_mesage);
                    params = builder.params;
                    // viewRes is zeroed and the inflated checkbox layout is given as the dialog's
                    // custom view.
                    params.viewRes = 0;
                    params.view = checkView;

                    builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.goto_settings, new OpenIntentListener(intent));
                    // Because the dialog cannot be cancelled, the first showing, which has only
                    // the positive button, can be left only by opening the system settings screen;
                    // later showings also get a cancel button.
                    builder.params.cancelable = false;

                    // First time, set a callback to not show it again and don't show once more
                    if (!global.getBoolean("powersaver.notFirstTime", false)) {
                        // - On first time, we want to be sure that user try the config 
                        global.edit().putBoolean("powersaver.notFirstTime", true).apply();
                    } else {
                        // - After first time , allow a local ignore
                        builder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null);
                    }
                    // Shown again on each later selection change until the user ticks the
                    // checkbox.
                    builder.show();
                }
            }
        }
        // Sound details
        else if (key.equals(soundVolumePref.getKey()))
        {
            // Apply active option, but only needed if GPS active
            GPSTracker tracker = GPSTracker.instance;
            // Without a running tracker the new volume is only saved.
            if (tracker != null)
                tracker.setSoundAmplification(settings.getSoundAmplification());
        }
        // Play a sound when sound alert controlled is toggle
        else if (key.equals(soundWarningPref.getKey()))
        {
            // The beep plays only when the switch is turned on; playSound itself is silent when no
            // tracker is running.
            if (soundWarningPref.isChecked())
                playSound(R.raw.beep_prox);
        }
        // Play a sound for control is toggle
        else if (key.equals(speedLimitWarningPref.getKey()))
        {
            // Plays a sample of the warning being enabled, again only while a tracker exists.
            if (speedLimitWarningPref.isChecked())
                playSound(R.raw.radar_speed_limit_warning);
        }
        // Play a sound for control is toggle
        else if (key.equals(userSpeedLimitWarningPref.getKey()))
        {
            // Same pattern for the user speed limit warning switch.
            if (userSpeedLimitWarningPref.isChecked())
                playSound(R.raw.road_speed_limit_warning);
        }
        // Settings that requires to change language
        else if (key.equals(voicePref.getKey()) || key.equals(ttsTextPref.getKey()))
        {
            // Either a voice change or a change to the TTS text mode makes AppUtils reload the
            // voice with the current context.
            AppUtils.reloadVoice(getContext());
        }

    }

    /**
     * Plays a sound through the GPS tracker, if it is running
     */
    public final void playSound(int resIndex)
    {
        // Sounds go through the tracker's playback queue, so test sounds play only while GPS
        // tracking is running.
        GPSTracker tracker = GPSTracker.instance;
        if (tracker != null)
        {
            RawSound sound = new RawSound(getContext(), resIndex);
            tracker.playSoundQueue(new Sound[] { sound }, 0, 1, 1);
        }
    }

    ////// INITIALIZATION

    /**
     * Build and refresh the preference screen.
     * Bit 1 of flags rebuilds the screen, bit 2 refreshes the values.
     */
    public void applySettings(int flags)
    {
        // Check if preferences changed since last time
        String translatedCountry = Settings2.getCountry();
        // countryChanged is true on the first call, when lastCountry is null, or when the country
        // differs: "es" followed by "fr" gives true, and "fr" again gives false.
        String lastCountry = this.lastCountry;
        boolean countryChanged = (lastCountry == null || !lastCountry.equals(translatedCountry));
        // Updated before any rebuilding so the next call compares against this country, even if
        // only bit 1 was requested.
        this.lastCountry = translatedCountry;

        // Build preference screen
        if ((flags & 1) != 0)
        {
            // A rebuild also refreshes everything
            flags = 65535;
            // At this point flags has been widened to 65535, which includes bit 2, so every
            // rebuild is followed by a full value refresh.
            Logger.debug(tag, "init_settings()");

            // Load preferences from XML (must do first)
            setPreferencesFromResource(R.xml.settings, null);

            // Apply special colors to UPGRADE
            ITPreference fullVersionItem = (ITPreference)findPreference("key_fullversion");
            if (fullVersionItem != null)
            {
                // Both colors are remote config strings in a form Color.parseColor accepts, such
                // as "#RRGGBB".
                fullVersionItem.setTitleColor(Color.parseColor(AppConfig.getInstance().getString("pro_option_title_color")));
                fullVersionItem.setSummaryColor(Color.parseColor(AppConfig.getInstance().getString("pro_option_summary_color")));
            }

            backgroundGpsPref = (SwitchPreferenceCompat)findPreference("key_background_gps");
            mapCountryPref = findPreference("key_map_country");
            mapPref = (SwitchPreferenceCompat)findPreference("key_mapa");
            radarDisplayPref = (ListPreference)findPreference("key_sistema_visualizacion");
            screenModePref = (ListPreference)findPreference("key_modo_pantalla");
            updateDatabasePref = findPreference("key_update_database");
            findPreference("key_reset");

            // The direction warning switch is looked up and hidden, but it is still filled in and
            // saved like the visible options.
            directionWarningPref = (SwitchPreferenceCompat)findPreference("key_avisos_sentido_marcha");
            // Hide direction warning option
            if (directionWarningPref != null)
                directionWarningPref.setVisible(false);

            voiceWarningPref = (SwitchPreferenceCompat)findPreference("key_avisos_voz");
            voicePref = (ListPreference)findPreference("key_voice");
            soundWarningPref = (SwitchPreferenceCompat)findPreference("key_avisos_sonoros");
            vibrationWarningPref = (SwitchPreferenceCompat)findPreference("key_avisos_vibrador");
            alert1DistancePref = (ListPreference)findPreference("key_dist_aviso1");
            permanentAlertDistancePref = (ListPreference) findPreference("key_dist_aviso_permanente");
            speedLimitWarningPref = (SwitchPreferenceCompat)findPreference("key_avisos_superar_limite");
            silenceCallPref = (SwitchPreferenceCompat)findPreference("key_avisos_silenciar_llamada");
            gpsLostWarningPref = (SwitchPreferenceCompat)findPreference("key_avisos_perdida_gps");
            userSpeedLimitPref = (ListPreference)findPreference("key_user_speeed_limit");
            userSpeedLimitWarningPref = (SwitchPreferenceCompat)findPreference("key_user_speeed_limit_warning");
            speakerPref = (SwitchPreferenceCompat)findPreference("key_use_phone_speaker");
            handsfreePref = (SwitchPreferenceCompat)findPreference("key_handsfree");
            findPreference("key_recomendar");
            findPreference("key_siguenos_fb");
            findPreference("key_puntuanos");
            overlayPref = (SwitchPreferenceCompat)findPreference("key_show_overlay");
            nightModePref = (ListPreference)findPreference("key_settings_night_mode");
            nightModeColorPref = (ColorPreferenceCompat)findPreference("key_settings_night_mode_color");
            trafficPref = (SwitchPreferenceCompat)findPreference("key_settings_traffic");
            gpsFusedPref = (SwitchPreferenceCompat)findPreference("key_settings_gps_fused");
            // The fused location switch is visible only when AppConfig.DataStore.hasGoogleServices
            // is true, and in that case it gets its own title and icon.
            boolean hasGMS = AppConfig.DataStore.hasGoogleServices(getContext());
            gpsFusedPref.setVisible(hasGMS);
            if (hasGMS)
            {
                gpsFusedPref.setTitle(R.string.settings_gps_google);
                gpsFusedPref.setIcon(R.drawable.settings_icon_gps_google_services);
            }
            countryAutoPref = (SwitchPreferenceCompat)findPreference("key_settings_country_change_auto");
            updateAutoPref = (SwitchPreferenceCompat)findPreference("key_settings_update_auto");
            bluetoothAutoStartPref = (ITMultiSelectListPreference)findPreference("key_bluetooth_auto_start_device");
            bluetoothEmptyPref = findPreference("key_bluetooth_auto_start_device_empty");
            autoPowerOffPref = (ListPreference)findPreference("key_auto_power_off");
            soundVolumePref = (ListPreference)findPreference("key_sound_volume");
            ttsTextPref = (SwitchPreferenceCompat)findPreference("key_play_tts_text");

            fullSizeWidgetPref = (SwitchPreferenceCompat)findPreference("key_full_size_widget");
            // Cleared on each rebuild; it is created again only by the radar type rebuild below,
            // which always runs here because countryChanged is forced true.
            trafficCamerasPref = null;
            // lockOption either hides the overlay switch or turns it into a locked row; in both
            // cases the full-size widget option is removed from its parent group.
            if (lockOption(overlayPref, "gift_background_alerts"))
            {
                String key = fullSizeWidgetPref.getKey();
                Preference pref = getPreferenceScreen().findPreference(key);
                if (pref != null) {
                    PreferenceGroup category = pref.getParent();
                    if (category != null) {
                        category.removePreference(pref);
                    }
                }
            }

            // When night themes are locked, the color picker is hidden and the free placeholder is
            // locked with a null feature, so it shows as locked only on a free license; when
            // unlocked, the placeholder is hidden instead.
            if (!PrefsHelper.featureGate.isUnlocked(getContext(), "gift_night_themes"))
            {
                nightModeColorPref.setVisible(false);
                Preference prefColorNotSupported = findPreference("key_settings_night_mode_color_free");
                lockOption(prefColorNotSupported, null);
            }
            else
            {
                // Hide the free color option
                setVisibleByKey("key_settings_night_mode_color_free", false);
            }

            // The Bluetooth list and its empty placeholder are gated by the same feature, so both
            // are hidden or both are marked locked.
            lockOption(updateAutoPref, "gift_free_updates");
            lockOption(bluetoothAutoStartPref, "gift_bt_auto_connect");
            lockOption(bluetoothEmptyPref, "gift_bt_auto_connect");

            // Show "Remove Ads" if needed
            setVisibleByKey("key_buy_group", AppUtils.license.isFree());
            setVisibleByKey("key_remove_ads", AppUtils.license.isFree());

            // Hide background GPS option
            setVisibleByKey(backgroundGpsPref.getKey(), false);

            // Refresh bluetooth list
            refreshBluetoothDevices();

            // Force a full refresh of the values
            countryChanged = true;
        }

        // Refresh values
        if ((flags & 2) != 0)
        {
            Logger.debug(tag, "update_settings( " + countryChanged + " )");
            // The setChecked and setValueIndex calls below persist values and would fire
            // onSharedPreferenceChanged; the flag makes that handler return early until it is
            // cleared at the end of this block.
            suppressChanges = true;

            // Get database for current country
            RadarDatabase db = RadarDatabase.getInstance();

            // Get settings object
            Settings2 settings = Settings2.getInstance();

            // Acquire array of values/titles
            getResources().getStringArray(R.array.sistemas_v);
            getResources().getStringArray(R.array.modos_pantalla);

            // Load current values
            backgroundGpsPref.setChecked(settings.backgroundTracking);
            // The summary shows the display name of the country code stored in Settings2.
            mapCountryPref.setSummary(AppUtils.getCountryName(Settings2.getCountry()));
            mapPref.setChecked(settings.showMap);
            // Settings store positions, so the XML entry order must match the numbering Settings2
            // uses.
            radarDisplayPref.setValueIndex(settings.radarDisplayMode);
            screenModePref.setValueIndex(settings.screenMode);
            updateDatabasePref.setSummary(db.getVersionText());
            directionWarningPref.setChecked(settings.useOrientation);
            voiceWarningPref.setChecked(settings.useVoiceTips);
            voicePref.setValueIndex(settings.voiceId);

            speakerPref.setChecked(settings.useSpeakerPhone);
            handsfreePref.setChecked(settings.useHandFree);

            soundWarningPref.setChecked(settings.useSoundTips);
            vibrationWarningPref.setChecked(settings.useVibratorTips);

            if (countryChanged)
            {
                // Entry values are the positions "0", "1" and so on, so indexOfValue in
                // saveSettings returns the position itself; position 0 is the variable-distance
                // label and the others read like "300 m" for a hypothetical distance of 300 with
                // "m" as the database's distance unit.
                String[] entries = new String[Settings2.ALERT_DISTANCES.length];
                String[] values = new String[Settings2.ALERT_DISTANCES.length];
                for (int i = 0; i < Settings2.ALERT_DISTANCES.length; i++)
                {
                    entries[i] = (i == 0) ? getString(R.string.dist_aviso_variable) : AppConfig.DataStore.format("%d %s", Settings2.ALERT_DISTANCES[i], db.subunitDistance);
                    values[i] = String.valueOf(i);
                }

                alert1DistancePref.setEntries(entries);
                alert1DistancePref.setEntryValues(values);
            }
            // Runs even when the entries were not rebuilt, relying on settings.alert1Distance
            // being within the current entry count.
            alert1DistancePref.setValueIndex(settings.alert1Distance);

            if (countryChanged)
            {
                String[] entries = new String[Settings2.PERMANENT_ALERT_DISTANCES.length];
                String[] values = new String[Settings2.PERMANENT_ALERT_DISTANCES.length];
                for (int i = 0; i < Settings2.PERMANENT_ALERT_DISTANCES.length; i++) {
                    // Same layout as the first alert distance list: position 0 is the variable
                    // label and the others are distances in the database's distance unit.
                    entries[i] = (i == 0) ? getString(R.string.dist_aviso_variable) : AppConfig.DataStore.format("%d %s", Settings2.PERMANENT_ALERT_DISTANCES[i], db.subunitDistance);
                    values[i] = String.valueOf(i);
                }

                permanentAlertDistancePref.setEntries(entries);
                permanentAlertDistancePref.setEntryValues(values);
            }
            // Also depends on the stored position being within the list's length.
            permanentAlertDistancePref.setValueIndex(settings.permanentAlertDistance);

            speedLimitWarningPref.setChecked(settings.speedLimitWarningEnable);
            silenceCallPref.setChecked(settings.silenceWarningDuringCall);
            gpsLostWarningPref.setChecked(settings.gpsLostWarningEnable);

            // Acquire speed limit options rebuilding entries/values
            if (countryChanged)
            {
                // Position 0 means no user speed limit; the others are formatted with the
                // database's speed unit, so a hypothetical 120 with a unit of "km/h" reads "120
                // km/h" and has the value "1" if it is the first limit.
                String[] entries = new String[Settings2.USER_SPEED_LIMITS.length];
                String[] values = new String[Settings2.USER_SPEED_LIMITS.length];
                for (int i = 0; i < Settings2.USER_SPEED_LIMITS.length; i++)
                {
                    int spdValue = Settings2.USER_SPEED_LIMITS[i];
                    entries[i] = (i == 0) ? getString(R.string.user_speed_limit_none) : AppConfig.DataStore.format("%d %s", spdValue, db.speedUnit);
                    values[i] = String.valueOf(i);
                }

                userSpeedLimitPref.setEntries(entries);
                userSpeedLimitPref.setEntryValues(values);
            }

            // userSpeedLimitEnable holds a position in USER_SPEED_LIMITS, not a speed, with 0
            // meaning no limit.
            userSpeedLimitPref.setValueIndex(settings.userSpeedLimitEnable);
            userSpeedLimitWarningPref.setChecked(settings.userSpeedLimitWarningEnable);

            // When the country changed, rebuild the radar type options
            if (countryChanged)
            {
                // The activity's preferenceTheme attribute is resolved so that options created in
                // code look like the ones inflated from XML.
                Context theme = getActivity();

                // Get category that will hold all items and clean-up
                PreferenceGroup group = getPreferenceScreen();
                // The radar options category is looked up on the freshly loaded screen.
                PreferenceCategory radarScreen = (PreferenceCategory)((group != null) ? group.findPreference("key_radares_activos") : null);

                // Themed context for the new options
                TypedValue typedValue = new TypedValue();
                theme.getTheme().resolveAttribute(R.attr.preferenceTheme, typedValue, true);
                ContextThemeWrapper wrapper = new ContextThemeWrapper(theme, typedValue.resourceId);

                // Remove all contents
                synchronized (radarScreen)
                {
                    // The count is captured once and the first child is removed that many times;
                    // with 5 children, child 0 is removed 5 times and the category ends up empty.
                    int i = radarScreen.getPreferenceCount();
                    while (--i >= 0)
                        radarScreen.removePreference(radarScreen.getPreference(0));
                }

                // Notify change

                // Create an option for every radar type
                String[] radar_speeds = getResources().getStringArray(R.array.settings_radar_icon);
                String[] radarNames = getResources().getStringArray(R.array.settings_radar_name);
                HashMap<String, Object> values = new HashMap<>();
                // Names and icon speeds are looked up by type id, so both string arrays need an
                // entry at every id in the database, even though id 0 is skipped.
                for (RadarType t : RadarDatabase.radarTypes)
                {
                    // Skip type 0 and get the name of this radar
                    if (t.id == 0)
                        continue;
                    String name = radarNames[t.id];

                    // Select category of option
                    AppUtils.license.isFree();
                    int category = 1;

                    Preference pref = null;
                    // Ids 2 and 1 become links to sub-screens keyed "key_screen_fijos" and
                    // "key_screen_camuflados"; every other id becomes an on/off switch.
                    if (t.id == 2 || t.id == 1)
                    {
                        // Fixed and mobile radars open a secondary option screen
                        category = 2;
                    }

                    if (category == 1)
                    {
                        // Single option items
                        SwitchPreferenceCompat item = new SwitchPreferenceCompat(wrapper);
                        pref = item;

                        // The key is the prefix plus the id; for id 7 it is "key_chk_radar_7", and
                        // onPreferenceTreeClick recovers 7 with substring(14), the length of the
                        // prefix.
                        pref.setKey(Helpers.newBuilderOf("key_chk_radar_").append(t.id).toString());

                        pref.setTitle(name);
                        // The initial state comes from radarEnabled at the type's id; clicks write
                        // back to the same slot.
                        item.setChecked(settings.radarEnabled[t.id]);
                    }
                    else if (category == 0) {
                        // Single option items
                        pref = new Preference(wrapper);
                        pref.setKey("key_locked");
                        pref.setTitle(name);
                        pref.setWidgetLayoutResource(R.layout.locked_widget);
                    }
                    else // category == 2
                    {
                        // Intermediate sub-menu options
                        pref = new Preference(wrapper);
                        pref.setKey((t.id == 2) ? "key_screen_fijos" : "key_screen_camuflados");
                        pref.setTitle(name);
                        pref.setWidgetLayoutResource(R.layout.right_arrow_widget);
                    }

                    // The map is reused across types, so it is cleared before
                    // AlertRenderer.radarParams fills it for this type.
                    values.clear();
                    AlertRenderer.radarParams(t, values);
                    values.put("alert_type", 0);
                    // The speed entry is parsed from the icon array, so each used entry must be an
                    // integer string.
                    values.put("speed", Integer.parseInt(radar_speeds[t.id]));
                    pref.setIcon(AlertRenderer.renderDrawable('i', t, values));

                    // Options are added in database order, after the old ones were all removed
                    // above.
                    radarScreen.addPreference(pref);
                }

                // Include traffic cameras option if available
                trafficCamerasPref = null;
                // The traffic cameras option is added after the radar types, and only when
                // AppUtils.hasCameras is set.
                if (AppUtils.hasCameras) {
                    // Added after all radar types; clicks on it are handled by its key in
                    // onPreferenceTreeClick.
                    trafficCamerasPref = new SwitchPreferenceCompat(wrapper);
                    trafficCamerasPref.setKey("key_show_traffic_cameras");
                    trafficCamerasPref.setTitle(R.string.traffic_cameras);
                    trafficCamerasPref.setChecked(settings.showTrafficCameras);
                    trafficCamerasPref.setIcon(R.drawable.icono_radar_camara_dgt);
                    radarScreen.addPreference(trafficCamerasPref);
                }
            }

            // refresh selected view

            overlayPref.setChecked(settings.showOverlay);
            // Set by position here but read back by saveSettings with parseInt of the value, so
            // position 2 must carry the value "2" for the round trip to hold.
            nightModePref.setValueIndex(settings.nightModeId);
            // The stored color index is turned into a color for the picker, and nightIndexForColor
            // reverses this in saveSettings.
            nightModeColorPref.setValue(AppUtils.nightColorForIndex(settings.nightColor));
            trafficPref.setChecked(settings.showTrafficIncidents);
            gpsFusedPref.setChecked(settings.useFusedLocation);
            countryAutoPref.setChecked(settings.autoChangeCountry);
            updateAutoPref.setChecked(settings.autoUpdateEnabled);

            // Same position-equals-value rule as the night mode list, for both auto power-off and
            // volume.
            autoPowerOffPref.setValueIndex(settings.autoPowerOff);
            soundVolumePref.setValueIndex(settings.soundVolume);

            ttsTextPref.setChecked(settings.useTextForTTS);

            // If current country changed, also gas can also has changed
            if (countryChanged) {
                // The gas group appears only when a gas station URL is known, and it is re-checked
                // only when the country changes.
                setVisibleByKey("key_gas_group", (AppUtils.gasStationsUrl != null));
            }

            // Show or hide register/logout based on account state
            getContext();
            // Exactly one of login and logout is visible, depending on whether a current account
            // exists.
            boolean logged = Account.getCurrent() != null;
            setVisibleByKey("key_login", !logged);
            setVisibleByKey("key_logout", logged);

            // Settings for battery optimization
            boolean lockedBattery = false;
            Context context = getContext();
            // Below Android 6.0 there are no battery optimizations, so the option stays hidden;
            // from 6.0 on it is shown only while the app is not exempt from them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName()))
                    lockedBattery = true;
            }
            setVisibleByKey("key_battery_opt", lockedBattery);
            // Released only after every widget has been written, so none of the writes above
            // reached the change handler.
            suppressChanges = false;
        }
    }

    /**
     * Store the current preference values into the settings and save them
     */
    public void saveSettings()
    {
        // Get Settings object
        Settings2 settings = Settings2.getInstance();

        // Acquire current values from UI vies
        settings.backgroundTracking = backgroundGpsPref.isChecked();
        // Reads every cached widget, so it requires a prior rebuild; it runs for each change
        // event, whichever key changed, so Settings2 always receives the whole screen at once.
        settings.showMap = mapPref.isChecked();
        settings.radarDisplayMode = indexOfValue(radarDisplayPref, 0);
        settings.screenMode = indexOfValue(screenModePref, 0);
        settings.useOrientation = directionWarningPref.isChecked();
        settings.useVoiceTips = voiceWarningPref.isChecked();
        // An invalid voice value falls back to the settings' default voice, while the other lists
        // fall back to position 0.
        settings.voiceId = indexOfValue(voicePref, settings.defaultVoiceId);

        settings.useSpeakerPhone = speakerPref.isChecked();
        settings.useHandFree = handsfreePref.isChecked();

        settings.useSoundTips = soundWarningPref.isChecked();
        settings.useVibratorTips = vibrationWarningPref.isChecked();
        settings.alert1Distance = indexOfValue(alert1DistancePref, 0);
        settings.permanentAlertDistance = indexOfValue(permanentAlertDistancePref, 0);
        settings.speedLimitWarningEnable = speedLimitWarningPref.isChecked();
        settings.silenceWarningDuringCall = silenceCallPref.isChecked();
        settings.gpsLostWarningEnable = gpsLostWarningPref.isChecked();
        settings.userSpeedLimitEnable = indexOfValue(userSpeedLimitPref, 0);
        settings.userSpeedLimitWarningEnable = userSpeedLimitWarningPref.isChecked();

        settings.showOverlay = overlayPref.isChecked();
        // These lists are read with parseInt of their values, unlike the indexOfValue lists above,
        // so they depend on numeric entry values.
        settings.nightModeId = Integer.parseInt(nightModePref.getValue());
        settings.nightColor = AppUtils.nightIndexForColor(nightModeColorPref.getValue());
        settings.showTrafficIncidents = trafficPref.isChecked();
        settings.useFusedLocation = gpsFusedPref.isChecked();
        settings.autoChangeCountry = countryAutoPref.isChecked();
        settings.autoUpdateEnabled = updateAutoPref.isChecked();
        settings.autoPowerOff = Integer.parseInt(autoPowerOffPref.getValue());
        settings.soundVolume = Integer.parseInt(soundVolumePref.getValue());
        settings.useTextForTTS = ttsTextPref.isChecked();

        // When no traffic cameras option was built, the stored value is left as it was.
        TwoStatePreference showCameras = trafficCamerasPref;
        if (showCameras != null) {
            settings.showTrafficCameras = showCameras.isChecked();
        }

        // Read even when the option has been removed from the screen, because the field keeps the
        // detached preference.
        settings.fullSizeBubble = fullSizeWidgetPref.isChecked();
        
        // Save changes
        settings.save();
    }

    /**
     * Shows or hides a preference; for a category, also all its children
     */
    public void setVisibleByKey(String key, boolean visible)
    {
        // An unknown key is ignored.
        Preference pref = findPreference(key);
        if (pref != null) {
            // For a category, only its direct children are changed, then the category itself.
            if (pref instanceof PreferenceCategory) {
                PreferenceGroup category = (PreferenceCategory) pref;
                for (int i = category.getPreferenceCount() - 1; i >= 0; i--)
                    category.getPreference(i).setVisible(visible);
            }
            pref.setVisible(visible);
        }
    }

    public final void refreshBluetoothDevices()
    {
        // Autoconnection devices list
        Set<BluetoothDevice> devices = BluetoothState.connectedDevices;
        // Paired devices come from the default adapter; without an adapter, the devices in
        // BluetoothState.connectedDevices are used.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
            devices = adapter.getBondedDevices();
        else
            devices = BluetoothState.connectedDevices;
        // The debug dump lists the raw device set before any filtering.
        if (DebugFlags.enabled)
        {
            StringBuilder builder = new StringBuilder("Paired devices:\n");
            if (devices.isEmpty())
                builder.append("    <EMPTY>\n");
            else
            {
                for (BluetoothDevice device : devices)
                {
                    builder
                        .append("    ")
                        .append(device.getName())
                        .append('\n');
                }
            }
            Logger.debug("BT", builder.toString());
        }

        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Live devices are listed only when there are some and the feature is unlocked; otherwise
        // the saved selection is shown, so a locked or device-less phone still shows the devices
        // chosen earlier.
        if (!devices.isEmpty() && PrefsHelper.featureGate.isUnlocked(getContext(), "gift_bt_auto_connect"))
        {
            for (BluetoothDevice device : devices)
            {
                String name = null;
                try
                {
                    // getAlias is called by reflection; any exception or a null alias falls back
                    // to the device name.
                    Class c = device.getClass();
                    Method method = c.getMethod("getAlias");
                    method.setAccessible(true);
                    name = (String)method.invoke(device);
                }
                catch (Exception e)
                {
                    name = null;
                }
                if (name == null)
                    name = device.getName();

                names.add(name);
                values.add(device.getAddress());
            }
        }
        else
        {
            for (BtDevice d : Settings2.getBluetoothDevices())
            {
                // Saved entries prefer the alias and use the name when no alias was stored.
                names.add((d.alias != null) ? d.alias : d.name);
                values.add(d.address);
            }
        }

        // Debug filtered list
        if (DebugFlags.enabled)
        {
            StringBuilder builder = new StringBuilder("Bluetooth list:\n");
            if (names.isEmpty())
                builder.append("    <EMPTY>\n");
            else
            {
                // Each listed device is marked when an equal BtDevice is in the saved selection,
                // as decided by BtDevice's equals.
                List<BtDevice> selected = Settings2.getBluetoothDevices();
                for (int i = 0; i < names.size(); i++)
                {
                    String name = names.get(i);
                    String value = values.get(i);
                    BtDevice device = new BtDevice(name, value);
                    builder
                        .append("    [")
                        .append(selected.contains(device) ? '\u221a' : ' ')
                        .append("] ")
                        .append(name)
                        .append('\n');
                }
            }
            Logger.debug("BT", builder.toString());
        }

        // Feed widget
        String[] t = new String[0];
        // Names and addresses are built side by side, so position i in the entries matches
        // position i in the values.
        bluetoothAutoStartPref.setEntries(names.toArray(t));
        bluetoothAutoStartPref.setEntryValues(values.toArray(t));

        // Exactly one of the list and the empty placeholder is visible.
        bluetoothAutoStartPref.setVisible(!names.isEmpty());
        bluetoothEmptyPref.setVisible(names.isEmpty());
    }

    /*
     * Listener that update bluetooth devices on screen when some device is paired
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored.
            final String action = intent.getAction();

            if (action == null) {
                return;
            }

            // If paired devices changed, refresh the list
            boolean discoveryStarted = false;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Only the final on and off states refresh the list; the intermediate
                    // turning-on and turning-off states, and the ERROR default, are ignored.
                    discoveryStarted = (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON);
                    break;
                }
                case BluetoothDevice.ACTION_NAME_CHANGED:
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:{
                    // Any rename or pairing change always refreshes the list.
                    discoveryStarted = true;
                    break;
                }
                default: {
                    // Actions this receiver was not meant for leave without refreshing.
                    return;
                }
            }

            if (discoveryStarted) {
                refreshBluetoothDevices();
            }
        }
    };

    /**
     * External navigation was requested
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        // Get clicked option 
        String selectedKey = preference.getKey();

        // Log clicked option
        if (selectedKey != null)
        {
            // Every click on a keyed row is logged, including plain switches handled elsewhere.
            Helpers.logConcat("onPreferenceTreeClick: ", selectedKey, "PREF");
        }

        // Remove ads and options change mustr be processed here. watch others on onSharedPreferenceChanged
        if (selectedKey != null)
        {
            if (selectedKey.equals("key_update_database"))
            {
                AppUtils.logStat("st_updatedb", false);
                // The update task receives this fragment so it can report back to the screen.
                AppUtils.startTask(new DatabaseUpdateTask(this), 1);
            }
            else if (selectedKey.equals("key_reset"))
            {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.settings_reset));
                builder.setMessage(getString(R.string.reset_confirm));
                // The confirm and cancel listeners both receive this fragment, so they can act on
                // the screen after the dialog closes.
                builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.si), new ResetConfirmListener(this));
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new ResetCancelListener(this));
                builder.show();
            }
            else if (selectedKey.equals("key_recomendar"))
            {
                Context context = getContext();
                AppUtils.Condition ads = AppUtils.adsCondition;

                // Log to analytics
                AppConfig.DataStore.logEvent(context, "share_app");

                // Generate and share an invite link
                ShareInviteHelper.generateInviteUrl(context)
                        .generateLink(context, new InviteLinkListener(context));
            }
            else if (selectedKey.equals("key_siguenos_fb"))
            {
                AppConfig.DataStore.logUserEvent(getContext(), "follow_facebook", null, 3);
                // The profile URL comes from string resources and is opened with whatever app
                // handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url)));
                startActivity(intent);
            }
            else if (selectedKey.equals("key_siguenos_instagram"))
            {
                AppConfig.DataStore.logUserEvent(getContext(), "follow_instagram", null, 3);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.instagram_url)));
                startActivity(intent);
            }
            else if (selectedKey.equals("key_puntuanos"))
            {
                AppUtils.rateApp(getContext());
            }
            // Section of GAS notices
            else if (selectedKey.equals("key_gas"))
            {
                // Does nothing if the gas URL is unknown, even though the group is normally hidden
                // in that case.
                if (AppUtils.gasStationsUrl != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.gasStationsUrl));
                    startActivity(intent);
                }
            }
            else if (selectedKey.equals("key_map_country"))
            {
                // Let the user pick a country
                AppUtils.showCountryPicker(new CountryPicker.OnPickListener()
                {
                    @Override
                    public void onPick(int index, boolean confirmed)
                    {
                        // Only if confirmed
                        if (confirmed)
                        {
                            // Get the selected country code
                            String newCountry = AppUtils.getCountries()[index].code;
                            changeCountry(SettingsFragment.this, newCountry);
                        }
                    }
                });
            }
            else if (selectedKey.equals("key_fullversion"))
            {
                // Both upgrade rows open the same screen and differ only in the stat they log.
                AppUtils.logStat("st_premium", true);
                Intent intent = new Intent(getContext(), GoProActivity.class);
                startActivity(intent);
            }
            else if (selectedKey.equals("key_remove_ads"))
            {
                AppUtils.logStat("st_remove_ads", true);
                Intent intent = new Intent(getContext(), GoProActivity.class);
                startActivity(intent);
            }
            else if (selectedKey.equals("key_locked"))
            {
                // We need to log to Analytics that user has touched a feature but don't has fullversion
                AppUtils.logStat("st_featurepro", true);

                // Show GoPro screen to user
                Intent intent = new Intent(getContext(), GoProActivity.class);
                startActivity(intent);
                // This is the only branch that returns directly, skipping the inherited handling;
                // every other branch falls through to the inherited method.
                return true;
            }
            else if (selectedKey.equals("key_screen_fijos"))
            {
                Fragment backParent = getParentFragment();
                // The sub-screen opens only when the parent fragment is a BackAwareFragment;
                // otherwise the click does nothing.
                BackAwareFragment backParentFragment = (backParent instanceof BackAwareFragment) ? (BackAwareFragment) backParent : null;

                Fragment menuPopup = new RadarFilterFragment();
                Bundle values = new Bundle();
                // The "type" argument is the radar type id, 2 here, matching the id that produced
                // this row.
                values.putInt("type", 2);
                menuPopup.setArguments(values);
                if (backParentFragment != null)
                    backParentFragment.pushFragment(menuPopup);
            }
            else if (selectedKey.equals("key_screen_camuflados"))
            {
                Fragment backParent = getParentFragment();
                BackAwareFragment backParentFragment = (backParent instanceof BackAwareFragment) ? (BackAwareFragment) backParent : null;

                Fragment menuPopup = new RadarFilterFragment();
                Bundle values = new Bundle();
                // Type 1 is the id that produced the "key_screen_camuflados" row.
                values.putInt("type", 1);
                menuPopup.setArguments(values);
                if (backParentFragment != null)
                    backParentFragment.pushFragment(menuPopup);

                // The mobile radar screen is pushed and also explained by a one-button dialog
                // shown over it.
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.mobile_radar_filters_explain);
                builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
                CustomAlertDialog dialog = new CustomAlertDialog(builder);
                dialog.show();
            }

            // Radar filters
            else if (selectedKey.startsWith("key_chk_radar_"))
            {
                // Event from custom Switches (keys start with "key_chk_radar_")
                TwoStatePreference       chkRadar = (SwitchPreferenceCompat)preference;
                // The id is the text after the 14-character prefix, so "key_chk_radar_12" gives
                // 12.
                int                     typeId = Integer.valueOf(selectedKey.substring(14));

                // Store the new enabled state
                Settings2.getInstance().radarEnabled[typeId] = chkRadar.isChecked();

                // Mark that we must reload radars
                pendingReload = true;

                // Notify that radar filters changed
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("RadarFiltersChangedMessage"));

                // For type id 11 the main activity's current tab is also finished.
                if (typeId == 11)
                    MainActivity.finishCurrentTab();

                // Save settings
                Settings2.getInstance().save();
            }
            // Traffic cameras option
            else if (selectedKey.equals("key_show_traffic_cameras"))
            {
                // The switch's new state reaches settings.showTrafficCameras through saveSettings;
                // here the map reload is flagged, the filters are broadcast and the settings are
                // saved.
                pendingReload = true;
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("RadarFiltersChangedMessage"));
                Settings2.getInstance().save();
            }

            // "On-board" perform a sound test
            else if (selectedKey.equals("key_prueba_sonido"))
            {
                GPSTracker tracker = GPSTracker.instance;
                // The test runs only with a live tracker that can play speech; otherwise the click
                // does nothing.
                if (tracker != null && tracker.canPlayLocution())
                {
                    AppConfig.DataStore.logEvent(getContext(), "sound_test");
                    Logger.debug("+++ GPS", "PAUSE FOR SOUND TEST");
                    // Removing earlier callbacks keeps an older test's end runnable from firing
                    // during a new test.
                    if (soundTestHandler != null)
                        soundTestHandler.removeCallbacksAndMessages(null);
                    GPSTracker.instance.pauseGps(true);
                    AppUtils.prepareSoundTest(getContext());
                    GPSTracker.instance.playLocution(AppUtils.getString(R.string.loc_sound_test_message));
                    soundTestHandler = new Handler();
                    // After 10000 ms, that is 10 seconds, SoundTestEndRunnable runs with this
                    // fragment.
                    soundTestHandler.postDelayed(new SoundTestEndRunnable(this), 10000);
                }
            }
            // Show privacy preferences
            else if (selectedKey.equals("key_privacy"))
            {
                FragmentActivity activity = requireActivity();
                Handler consentHandler = ConsentFlow.handler;
                try
                {
                    // If the consent SDK is not ready, the exception is caught and the click has
                    // no visible effect.
                    Didomi.getInstance().showPreferences(activity);
                }
                catch (DidomiNotReadyException e)
                {
                }
            }
            else if (selectedKey.equals(bluetoothEmptyPref.getKey()))
            {
                // Explains why the Bluetooth list is empty, using a one-button dialog.
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
                builder.setTitle(R.string.bluetooth_auto_start);
                builder.setMessage(R.string.bt_no_devices);
                builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
                builder.show();
            }
            else if (selectedKey.equals("key_customer_service"))
            {
                // Invoke an email intent
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // The mailto data with ACTION_SENDTO limits handlers to email apps; the body
                // starts with blank lines for the user's message, followed by system info.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.support_email) });

                // Build message for sending as email body
                StringBuilder sb = Helpers.newBuilderOf("\n\n\n--- SYSTEM INFO ---\n");
                boolean verified = UserVerification.isVerified();
                // The license letter is lower case on a free license and upper case otherwise, and
                // an "x" is appended to the version text when the user is verified.
                sb
                        .append(String.format(Locale.ENGLISH,"%s %c%s (%d)\n",
                                getString(R.string.app_name),
                                (AppUtils.license.isFree() ? 'v' : 'V'),
                                Helpers.newBuilderOf("7.7.0").append(verified ? "x" : "").toString(),
                                106));

                sb.append("Store: ").append("google").append('\n');
                sb.append(requireContext().getPackageName()).append('\n');
                // The installer package can be null, and then both the Source line and the Flags
                // line are left out.
                String src = requireContext().getPackageManager().getInstallerPackageName(requireContext().getPackageName());
                if (src != null) {
                    sb
                            .append("Source: ")
                            .append(src)
                            .append('\n');
                }
                sb.append(String.format(Locale.ENGLISH, "Android %s (%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
                // The security patch level exists only from Android 6.0 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sb.append(String.format(Locale.ENGLISH, ", rev. %s", Build.VERSION.SECURITY_PATCH));
                }
                sb.append('\n');
                sb.append(String.format(Locale.ENGLISH, "%s / %s\n", Build.MANUFACTURER, Build.MODEL));
                sb.append(String.format("Locale: %s", Locale.getDefault())).append('\n');

                RadarDatabase database = RadarDatabase.getInstance();
                // With no database instance, the line reads "No database".
                if (database != null) {
                    sb.append(String.format(Locale.ENGLISH, "Database: %s.%d\n", database.countryCode, database.version));
                } else {
                    sb.append("No database\n");
                }

                sb
                        .append("Database engine: ")
                        .append(AppUtils.engineMajor[0])
                        .append('.')
                        .append(AppUtils.engineMinor[0])
                        .append('.')
                        .append(AppUtils.engineRevision[0])
                        .append('\n');

                String country = AppUtils.getCountryName(GPSTracker.countryCode);
                sb
                        .append("Country: ")
                        .append((country != null) ? country : "Unknown")
                        .append('\n');

                // The GPS line reports "fused" when the active location tracker is a GpsUtils and
                // "core" otherwise.
                sb
                        .append("GPS: ")
                        .append((GPSTracker.locationTracker instanceof GpsUtils) ? "fused" : "core")
                        .append('\n');

                PowerManager power_service = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                if (power_service != null)
                {
                    sb.append("Power save Mode: ").append(power_service.isPowerSaveMode()).append('\n');
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        sb.append("Ignoring Battery Optimizations: ").append(power_service.isIgnoringBatteryOptimizations(getContext().getPackageName())).append('\n');
                    // Battery optimization status needs Android 6.0, and location power-save mode
                    // needs Android 9.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        sb.append("Location Power save: ").append(power_service.getLocationPowerSaveMode()).append('\n');
                }

                Settings2 settings2 = Settings2.getInstance();
                sb.append("GPS Fused Location: ").append(settings2.useFusedLocation).append('\n');
                sb.append("Use speaker: ").append(settings2.useSpeakerPhone).append('\n');
                sb.append("Handsfree: ").append(settings2.useHandFree).append('\n');
                if (src != null) {
                    CRC32 crc32 = new CRC32();
                    crc32.update(src.getBytes());
                    // The Flags line is the CRC32 of the installer package name's bytes, in hex.
                    sb.append("Flags: ").append(Long.toHexString(crc32.getValue())).append('\n');
                }
                // Uses the engine recorded in AppUtils, or else creates the shared TextToSpeech on
                // the application context once and asks it for its default engine.
                String engine = AppUtils.ttsEngine;
                if (engine == null)
                {
                    Context context = getContext().getApplicationContext();
                    if (TtsSupport.engine == null)
                        TtsSupport.engine = new TextToSpeech(context, new TtsInitListener());
                    engine = TtsSupport.engine.getDefaultEngine();
                }
                sb.append("TTS Engine: ").append(engine);
                Locale locale = AppUtils.getTtsLocale();
                if (locale != null)
                    sb.append(" (").append(locale).append(')');
                sb.append('\n');
                sb.append("ID: ").append(DeviceId.getDeviceId(getContext()));

                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                // The email intent is started only if some activity can handle it.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            else if (selectedKey.equals("key_login"))
            {
                AppConfig.DataStore.logUserEvent(getContext(), "register_settings", null, 3);

                // The run-once variable is set before login starts, and the result comes back with
                // request code 1000.
                RunOnceHelper.setVar("goproAfterLogin", true);
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivityForResult(intent, 1000);
            }
            else if (selectedKey.equals("key_logout"))
            {
                getContext();
                Account account = Account.getCurrent();
                if (account != null) {
                    getContext();
                    account.logout();
                    // A values-only refresh swaps the login and logout rows after the account is
                    // logged out.
                    applySettings(2);

                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
                    builder.setTitle(R.string.dialog_logout_title);
                    builder.setMessage(R.string.dialog_logout_text);
                    builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
                    builder.show();
                }
            }
            else if (selectedKey.equals("key_battery_opt"))
            {
                // The battery dialog is built with the current context and shown at once.
                BatteryOptimizationDialog.build(getContext()).show();
            }
            else if (selectedKey.equals("key_magazine")) {
                getContext();
                // The magazine opens only with a current account; otherwise a dialog offers
                // registration through RegisterClickListener.
                boolean registered = true;
                Account current = Account.getCurrent();
                if (current == null) {
                    registered = false;
                }
                if (registered) {
                    Intent intent = new Intent(getContext(), MagazineIndexActivity.class);
                    startActivity(intent);
                }
                else
                {
                    CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
                    builder.setTitle(R.string.msg_register_needed);
                    builder.setMessage(R.string.msg_register_magazine_text);
                    builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.magazine_not_registered_button, new RegisterClickListener(this));
                    builder.params.portraitButtonsLayout = 2;
                    builder.show();
                }
            }
            else {
                handleUnknownKey();
            }
        }

        // Return inherited
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Downloads the database of the current country
     */
    public void downloadDatabase()
    {
        // Downloads start only while the base activity exists and is not destroyed.
        BaseActivity activity = BaseActivity.getActivity();
        if (activity == null || activity.isActivityDestroyed())
            return;

        // Create downloader object to delegate on
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message m)
            {
                // Results are shown through whatever base activity is current when the message
                // arrives, which may differ from the one that started the download.
                Context activity = BaseActivity.getActivity();
                if (activity != null)
                {
                    // what 0 means success, 1 cancellation and 2 error; other values show no
                    // toast.
                    switch (m.what)
                    {
                        // Operacion satisfactoria
                        case 0:
                            ToastHelper.makeStyledToast(activity, activity.getString(R.string.bb_down_ok), Toast.LENGTH_SHORT).toast.show();
                            RadarDatabase db = RadarDatabase.getInstance();
                            // On success the summary shows the new database version, and other
                            // screens are told the database changed.
                            updateDatabasePref.setSummary(db.getVersionText());
                            AppUtils.notifyDatabaseUpdated(activity);
                            break;
                            // Operacion cancelada
                        case 1:
                            ToastHelper.makeStyledToast(activity, activity.getString(R.string.bb_down_cancel), Toast.LENGTH_SHORT).toast.show();
                            break;
                            // Error de descarga
                        case 2:
                            ToastHelper.makeStyledToast(activity, activity.getString(R.string.bb_down_err), Toast.LENGTH_SHORT).toast.show();
                            break;
                    }
                }

                // If the database file of the current country is missing, reload the database
                String dbCountry = RadarDatabase.currentDbFileName();
                // Whatever the outcome, a missing database file for the current country makes the
                // database load again, and the live settings screen, if any, is refreshed.
                File dbFile = new File(AppUtils.filesPath + dbCountry);
                if (!dbFile.exists())
                    RadarDatabase.load();
                SettingsFragment settings = SettingsFragment.instance;
                if (settings != null)
                    settings.refreshAfterPurchase();
            }
        };

        BaseActivity context = BaseActivity.getActivity();
        AppUtils.Condition ads = AppUtils.adsCondition;
        // The downloader reports only through this handler.
        DatabaseDownloader downloadDb = new DatabaseDownloader(context, handler);

        // Start download
        downloadDb.start();
    }

    /**
     * Import some settings values to synchronize with properties panel
     */
    public void loadSettingsValues()
    {
        // Ignore change events while loading
        suppressChanges = true;

        // Apply to fields loaded from main preferences
        Settings2 prefs = Settings2.getInstance();
        // Only the options that other screens can change are copied back here, under the same
        // change suppression used by applySettings.
        backgroundGpsPref.setChecked(prefs.backgroundTracking);
        mapPref.setChecked(prefs.showMap);
        radarDisplayPref.setValueIndex(prefs.radarDisplayMode);
        screenModePref.setValueIndex(prefs.screenMode);
        trafficPref.setChecked(prefs.showTrafficIncidents);
        nightModePref.setValueIndex(prefs.nightModeId);
        nightModeColorPref.setValue(AppUtils.nightColorForIndex(prefs.nightColor));
        soundVolumePref.setValueIndex(prefs.soundVolume);
        speakerPref.setChecked(prefs.useSpeakerPhone);
        handsfreePref.setChecked(prefs.useHandFree);
        voicePref.setValueIndex(prefs.voiceId);

        // Release suppression of change events
        suppressChanges = false;
    }

    public static void changeCountry(SettingsFragment instance, String country) {
        // If a new valid country was selected, switch to it
        String oldCountry = Settings2.getCountry();
        // Null codes, the current country and codes unknown to AppUtils.indexOfCountry are
        // ignored, so repeated callbacks for the same country do nothing.
        if (country != null && !oldCountry.equals(country) && AppUtils.indexOfCountry(country) != -1) {
            // Pause GPS while the country changes
            GPSTracker tracker = GPSTracker.instance;
            if (tracker != null)
            {
                // GPS is paused and the tracker state reset before the country switches, so no
                // alerts use a mix of old and new data.
                tracker.pauseGps(true);
                GPSTracker.instance.resetState();
            }

            // Set new country
            Settings2.setCountry(country);
            // The settings and the radar database both move to the new country before any loading
            // or download.
            RadarDatabase.setCountry(country);

            // If free updates are locked and a database already exists,
            // change active country right now
            if (!PrefsHelper.featureGate.isUnlocked(instance.getContext(), "gift_free_updates") && RadarDatabase.databaseExists()) {
                RadarDatabase.load();
                instance.refreshAfterPurchase();
            } else {
                // Ensures the files directory exists before the download task writes to it.
                File file = new File(AppUtils.filesPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Download the database of the new country
                AppUtils.startTask(new CountryChangeTask(instance, oldCountry), 5);
            }
        }
    }

    /**
     * A values-only refresh still rebuilds the country-dependent lists when lastCountry differs,
     * because applySettings detects the change itself.
     */
    public void refreshAfterPurchase()
    {
        // Reset GPS tracker
        GPSTracker instance = GPSTracker.instance;
        if (instance != null)
        {
            // The trip flag is cleared and the tracker reloaded before the screen and the main tab
            // refresh, so both see the tracker's new state.
            instance.tripStarted = false;
            instance.reload();
        }
        // Refresh settings view
        applySettings(2);
        // Refresh main activity
        MainActivity.finishCurrentTab();
    }

}
