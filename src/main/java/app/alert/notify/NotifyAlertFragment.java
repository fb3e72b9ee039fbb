/*
 * Lets the user report an alert at a location: pick a type from paged buttons, optionally type or
 * dictate a comment, optionally move the point on a map, then post it to the server. onCreate
 * restores state, from the saved bundle or else the arguments, and builds the button pages.
 * onCreateView and onViewCreated wire the views, select the type and set up speech recognition,
 * and onResume fetches an address while needsSearchAddress is set. A send goes through trySend,
 * which may wait on a progress dialog, and then sendAlertToServer, which closes the screen.
 */
package app.alert.notify;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.ui.AlertTypeButton;
import com.bridemex.radarbot.useralerts.PlaceUserMarkActivity;
import com.bridemex.radars_uk_free.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.core.util.Logger;
import app.radar.AppUtils;
import app.radar.BaseActivity;
import app.radar.BaseFragment;
import app.radar.DebugFlags;
import app.radar.RadarWebApi;
import app.skin.SkinTinter;
import app.ui.dialog.CustomAlertDialog;
import network.ErrorInfo;
import app.text.util.Helpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotifyAlertFragment extends BaseFragment {
	/**
	 * Order in which alert types fill the button slots, page after page.
	 */
	public static final int[] ALERT_TYPE_ORDER = {0, 1, 6, 2, 3, 5, 7};
	
	public Location location;
	public Location sourceLocation;
	public int alertType;
	public String alertText;
	public boolean needsSearchAddress;
	public String address;
	
	public AppCompatTextView alertNameLabel;
	public AppCompatTextView addressLabel;
	public AppCompatEditText textInput;
	public AppCompatImageButton micButton;
	public ViewPager viewPager;
	public List<AlertPage> pages = new ArrayList<>();
	/**
	 * Read once at construction; when true, pager items run from the last page to the first.
	 */
	public final boolean reversed = RadarApp.instance.isRtl();
	
	/**
	 * True from when PermissionResultListener starts recognition until stopListening runs.
	 */
	public boolean listening;
	public SpeechRecognizer speechRecognizer;
	public Intent speechIntent;
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// A saved state takes precedence over the launch arguments; with neither, an empty bundle
		// makes every key fall back to its default.
		if (state == null)
			state = getArguments();
		if (state == null)
			state = Bundle.EMPTY;
		location = state.getParcelable("location");
		// Without a stored type, the last type chosen (saved by selectAlertType) is used, else 0.
		alertType = state.getInt("alert_type", PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("last_selected_alert_type", 0));
		alertText = state.getString("alert_text");
		sourceLocation = state.getParcelable("sourceLocation");
		// The copy keeps the original fix, with its speed, bearing and accuracy, so a later map
		// move can be measured against it.
		if (sourceLocation == null && location != null)
			sourceLocation = new Location(location);
		// By default an address is searched only when there is a location to search for.
		needsSearchAddress = state.getBoolean("needsSearchAddress", location != null);
		address = state.getString("address");
		
		AlertPage page = null;
		// Types go into consecutive button slots, and a new page opens when the current one is
		// full. For example, with four buttons per page the seven types fill one page with 0,1,6,2
		// and a second with 3,5,7. Unused slots stay invisible.
		for (int type: ALERT_TYPE_ORDER) {
			if (page == null || page.count == page.buttons.size()) {
				page = new AlertPage(getContext(), null);
				page.listener = pageListener;
				pages.add(page);
			}
			if (page.count < page.buttons.size()) {
				AlertTypeButton button = page.buttons.get(page.count);
				button.setAlertType(type);
				button.setVisibility(View.VISIBLE);
				page.count++;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notify_alert, container, false);
		viewPager = view.findViewById(R.id.view_pager);
		viewPager.setAdapter(pagerAdapter);
		CirclePageIndicator pageIndicator = view.findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(viewPager);
		alertNameLabel = view.findViewById(R.id.alert_name);
		addressLabel = view.findViewById(R.id.text_address);
		textInput = view.findViewById(R.id.editText);
		textInput.setSingleLine();
		AppCompatButton button = view.findViewById(R.id.button_map);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a location there is nothing to show on the map, so the tap is ignored;
				// request code 1000 is handled in onActivityResult.
				if (location == null)
					return;
				Intent it = new Intent(getContext(), PlaceUserMarkActivity.class);
				it.putExtra(PlaceUserMarkActivity.KEY_LATITUDE, location.getLatitude());
				it.putExtra(PlaceUserMarkActivity.KEY_LONGITUDE, location.getLongitude());
				startActivityForResult(it, 1000);
			}
		});
		micButton = view.findViewById(R.id.micButton);
		micButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				// Recognition starts only once the audio permission result arrives; a tap while
				// listening stops it instead.
				if (listening == false) {
					BaseActivity activity = BaseActivity.getActivity();
					activity.requestPermission(Manifest.permission.RECORD_AUDIO,
							new PermissionResultListener(NotifyAlertFragment.this));
				}
				else {
					stopListening();
				}
			}
		});
		button = view.findViewById(R.id.sendButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get alert text
				Editable text = textInput.getText();
				// A missing text becomes an empty string, so alertText is non-null after a send
				// tap.
				String alertText = text != null? text.toString().trim() : "";
				NotifyAlertFragment.this.alertText = alertText;

				// Ask user to confirm if in Car mode is not enable
				GPSTracker tracker = GPSTracker.instance;
				// Confirmation is asked only when a tracker exists and reports not being in car
				// mode; with no tracker the alert goes straight to trySend.
				if (tracker != null && tracker.inCarMode == false) {
					CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
					builder.setTitle(R.string.warning);
					builder.setMessage(R.string.not_in_car_warning);
					builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.send_alert_cofirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface dialog, int which) {
							trySend(NotifyAlertFragment.this);
						}
					});
					builder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null);
					CustomAlertDialog dialog = new CustomAlertDialog(builder);
					if (RadarApp.prepareDialogs)
						AppUtils.prepareDialog(dialog);
					dialog.show();
				}
				else {
					trySend(NotifyAlertFragment.this);
				}
			}
		});
		return view;
	}
	
	public final void sendAlertToServer() {
		// The values are packed into a bundle and read back, so the request uses the fragment's
		// location, type and text as they are at this call.
		Bundle args = new Bundle();
		args.putParcelable("location", location);
		args.putInt("alert_type", alertType);
		args.putString("text", alertText);
		Context context = getContext();
		Location alertLocation = args.getParcelable("location");
		int type = args.getInt("alert_type");
		String text = args.getString("text");
		// With no location nothing is posted, but the screen is still closed below.
		if (alertLocation != null) {
			NotifyAlertCallback callback = new NotifyAlertCallback(context, type);
			// Each single quote gets a backslash in front of it, so it's becomes it\'s.
			String escapedText = text.replace("'", "\\'");
			RadarWebApi.FormParams params = RadarWebApi.locationParams(alertLocation.getLatitude(), alertLocation.getLongitude());
			params.put("tipo_alerta", String.valueOf(type));
			params.put("texto", escapedText);
			// Speed, bearing and accuracy are sent only when the fix carries them, each formatted
			// by formatDecimal4. A fix rebuilt in onActivityResult after a long map move carries
			// none of them.
			if (alertLocation.hasSpeed()) {
				params.put("speed", RadarWebApi.formatDecimal4(alertLocation.getSpeed()));
			}
			if (alertLocation.hasBearing()) {
				params.put("bearing", RadarWebApi.formatDecimal4(alertLocation.getBearing()));
			}
			if (alertLocation.hasAccuracy()) {
				params.put("accuracy", RadarWebApi.formatDecimal4(alertLocation.getAccuracy()));
			}
			RadarWebApi.postToServer(RadarWebApi.buildUrl("ws_notify_alert.php"), params, callback);
		}
		// Go back to map
		Activity activity = getActivity();
		if (activity != null)
			activity.onBackPressed();
	}
	
	/**
	 * Decides how a send proceeds: type 0 gets a five-second countdown dialog, type 7 needs a
	 * non-empty text, and every other type posts at once.
	 */
	public static void trySend (final NotifyAlertFragment fragment) {
		if (fragment.alertType == 0) {
			// Show progress dialog
			ProgressBar progressBar = new ProgressBar(fragment.getContext(), null, android.R.attr.progressBarStyleHorizontal);
			Drawable progressDrawable = fragment.getResources().getDrawable(R.drawable.app_progress_bar);
			progressBar.setProgressDrawable(progressDrawable);
			// 5000 ms is the time the progress bar takes to fill.
			AnimatorSet set = new AnimatorSet().setDuration(5000L);
			
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(fragment.getContext());
			builder.setTitle(R.string.dialog_send_radar_fix_title);
			builder.setMessage(R.string.dialog_send_radar_fix_text);
			builder.params.viewRes = 0;
			builder.params.view = progressBar;
			builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.dialog_send_radar_fix_ok_autoclose_bt, new AutoCloseClickListener(fragment, set));
			// Cancelling the dialog stops the animation and, if the fragment is resumed, sends the
			// alert.
			builder.params.cancelListener = new AlertCancelListener(fragment, set);
            builder.params.dismissListener = new DismissAnimatorListener(set);
			CustomAlertDialog dialog = new CustomAlertDialog(builder);
			
			set.setInterpolator(new LinearInterpolator());
			// Animates progress linearly from its current value up to getMax() over the set's
			// duration.
			set.play(ObjectAnimator.ofInt(progressBar, "progress", progressBar.getMax()));
			set.start();
			// Attached after start; when the fill ends, this listener cancels the dialog.
			set.addListener(new AlertAnimatorListener(fragment, set, dialog));
			dialog.show();
		}
		else {
			// Type 7 requires a comment: with an empty or null text only a warning is shown and
			// nothing is sent.
			if (fragment.alertType == 7 && TextUtils.isEmpty(fragment.alertText)) {
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(fragment.getContext());
				builder.setTitle(R.string.warning);
				builder.setMessage(R.string.error_no_commentario_nuevo_radar);
				builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, null);
				builder.show();
			}
			else {
				fragment.sendAlertToServer();
			}
		}
	}
	
	/**
	 * Asks the server for the address of the current location and shows the result; location must
	 * be non-null here.
	 */
	public final void searchAddress() {
		if (DebugFlags.enabled)
			Logger.debug("ADDRESS", "Searching address...");
		
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		RadarWebApi.JsonCallback callback = new RadarWebApi.JsonCallback() {
			@Override
			public void onResult(JSONObject json, ErrorInfo error) {
				String addr = null;
				if (error == null) {
					// A response without an address key yields null, which is shown the same way
					// as an error.
					addr = json.optString("address", null);
				}

				if (DebugFlags.enabled)
					Helpers.logConcat("Address found: ", addr, "ADDRESS");

				address = addr;
				if (addr != null) {
					addressLabel.setText(addr);
				}
				else {
					addressLabel.setText(R.string.no_address_found);
				}
				// Cleared on any response, failed or not, so onResume does not search again.
				needsSearchAddress = false;
			}
		};
		RadarWebApi.FormParams params = RadarWebApi.locationParams(lat, lon);
		String url = RadarWebApi.buildUrl("ws_get_address.php");
		RadarWebApi.postToServer(url, params, callback);
	}
	
	/**
	 * Stores the type and saves it as the default for the next opening. It then marks the matching
	 * button on whichever page holds it and scrolls there. The name is looked up in the alert_name
	 * array by the type value itself, so the array needs an entry at that index.
	 */
	public final void selectAlertType (int alertType) {
		this.alertType = alertType;
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("last_selected_alert_type", alertType).apply();
		int selectedPage = -1;
		for (int i = 0; i < pages.size(); i++) {
			AlertPage page = pages.get(i);
			// Only filled slots below count are visited; if no button has this type, selectedPage
			// stays -1 and the pager does not move.
			for (int j = 0; j < page.count; j++) {
				AlertTypeButton button = page.buttons.get(j);
				button.setSelected(alertType == button.getAlertType());
				if (button.isSelected())
					selectedPage = i;
			}
		}
		if (selectedPage != -1) {
			// Maps the list index to a pager item; for example, with two pages in RTL, page 0 is
			// shown as item 1.
			int pageNumber = reversed? pages.size() - 1 - selectedPage : selectedPage;
			viewPager.setCurrentItem(pageNumber);
		}
		String[] names = getContext().getResources().getStringArray(R.array.alert_name);
		alertNameLabel.setText(names[this.alertType]);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		selectAlertType(alertType);
		// When no search is pending, the address restored in onCreate is shown directly, or the
		// no-address text if it is null.
		if (!needsSearchAddress) {
			String addr = this.address;
			address = addr;
			if (addr != null) {
				addressLabel.setText(addr);
			}
			else {
				addressLabel.setText(R.string.no_address_found);
			}
		}
		// Without a recognition service the recognizer stays null and the mic button is hidden, so
		// listening cannot be started.
		if (SpeechRecognizer.isRecognitionAvailable(getContext())) {
			speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
			speechRecognizer.setRecognitionListener(speechListener);
			// Partial results let the field update while the user speaks; the three length extras
			// are 10 * 1000 ms, that is 10 seconds.
			speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
					.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
					.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 10 * 1000)
					.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10 * 1000)
					.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 10 * 1000);
		}
		else {
			micButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume until a search response clears the flag.
		if (needsSearchAddress) {
			searchAddress();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Listening never continues past a pause; stopListening does nothing when idle.
		stopListening();
	}
	
	@Override
	public void onDestroy() {
		// Released and nulled here; exceptions from destroy are ignored.
		if (speechRecognizer != null) {
			try {
				speechRecognizer.destroy();
			} catch (Exception e) {}
			speechRecognizer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match those read in onCreate; the text is taken from the field, so typed but unsent
		// text survives recreation.
		outState.putParcelable("location", location);
		outState.putInt("alert_type", alertType);
		outState.putString("alert_text", textInput.getText().toString());
		outState.putParcelable("sourceLocation", sourceLocation);
		outState.putBoolean("needsSearchAddress", needsSearchAddress);
		outState.putString("address", address);
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Place marker activity, user has set a new address
				// Get new location and search new address
				double lat = data.getDoubleExtra(PlaceUserMarkActivity.KEY_LATITUDE, location.getLatitude());
				double lon = data.getDoubleExtra(PlaceUserMarkActivity.KEY_LONGITUDE, location.getLongitude());
				location.set(sourceLocation);
				location.setLatitude(lat);
				location.setLongitude(lon);
				if (location.distanceTo(sourceLocation) > 10) {
					location = new Location("");
					location.setLatitude(lat);
					location.setLongitude(lon);
				}
				searchAddress();
			}
		}
		else if (requestCode == 1001) {
			// For request code 1001, a successful result closes this screen.
			if (resultCode == Activity.RESULT_OK) {
				Activity activity = getActivity();
				if (activity != null)
					activity.onBackPressed();
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Sets the mic button for state 0 (ready, blue), 1 (busy, blue and disabled) or 2 (listening,
	 * red); any other value changes nothing.
	 */
	public final void updateMicButton (int state) {
		int colorBlue = getContext().getResources().getColor(R.color.button_blue);
		int colorRed = getContext().getResources().getColor(R.color.button_red);
		switch (state) {
			case 0: {
				// Ready to listen
				micButton.setEnabled(true);
				SkinTinter.tintView(micButton, colorBlue, 0);
				break;
			}
			case 1: {
				// Busy
				micButton.setEnabled(false);
				SkinTinter.tintView(micButton, colorBlue, 0);
				break;
			}
			case 2: {
				// Listening...
				micButton.setEnabled(true);
				SkinTinter.tintView(micButton, colorRed, 0);
				break;
			}
		}
	}
	
	public final void stopListening() {
		if (!listening)
			return;
		// listening is set only after the recognizer was created, so speechRecognizer is non-null
		// here.
		speechRecognizer.stopListening();
		updateMicButton(0);
		listening = false;
		// Release audio focus
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(null);
	}
	
	public final RecognitionListener speechListener = new RecognitionListener() {
		@Override
		public void onReadyForSpeech(Bundle params) {
			// The recognizer is ready, so the mic turns from busy to listening.
			updateMicButton(2);
		}
		
		@Override
		public void onBeginningOfSpeech() {
		}
		
		@Override
		public void onRmsChanged(float rmsdB) {
		}
		
		@Override
		public void onBufferReceived(byte[] buffer) {
		}
		
		@Override
		public void onEndOfSpeech() {
			// End of speech and any error both return the button to ready and release audio focus.
			stopListening();
		}
		
		@Override
		public void onError(int error) {
			stopListening();
		}
		
		@Override
		public void onResults(Bundle results) {
			// Final results are handled like partial ones, putting the top hypothesis in the
			// field.
			onPartialResults(results);
		}
		
		@Override
		public void onPartialResults(Bundle partialResults) {
			// Each partial result replaces the field with the top hypothesis, and so does the final
			// result in onResults.
			List<String> results = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			if (results != null && results.size() > 0) {
				textInput.setText(results.get(0));
			}
		}
		
		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};
	
	public final AlertPage.PageListener pageListener = new AlertPage.PageListener() {
		@Override
		public void onAlertTypeSelected(int alertType) {
			selectAlertType(alertType);
		}
	};
	
	public final PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pages.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the pager's key objects; a view belongs to a page only when it is that
			// page's inflated root.
			return object instanceof AlertPage && view == ((AlertPage) object).view;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Uses the same RTL mapping as selectAlertType, so item 0 shows the last page;
			// destroyItem repeats it to remove the same view it added.
			position = reversed? pages.size() - 1 - position : position;
			AlertPage page = pages.get(position);
			container.addView(page.view);
			return page;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			position = reversed? pages.size() - 1 - position : position;
			AlertPage page = pages.get(position);
			container.removeView(page.view);
		}
	};
	
	/**
	 * One page of alert-type buttons inflated from alert_buttons_page. count is how many leading
	 * slots hold a type, and clicks are forwarded to listener, which may be null.
	 */
	public static class AlertPage {
		public final View view;
		public final List<AlertTypeButton> buttons = new ArrayList<>();
		public int count;
		public PageListener listener;
		
		public interface PageListener {
			void onAlertTypeSelected(int alertType);
		}
		
		public final android.view.View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertTypeButton button = (AlertTypeButton) v;
				// Clicks arriving before a listener is set are ignored.
				if (AlertPage.this.listener != null) {
					PageListener listener = AlertPage.this.listener;
					listener.onAlertTypeSelected(button.getAlertType());
				}
			}
		};
		
		public AlertPage(Context context, PageListener listener) {
			view = LayoutInflater.from(context).inflate(R.layout.alert_buttons_page, null);
			Resources res = context.getResources();
			String packageName = context.getPackageName();
			// Collect buttons "button0", "button1"... until one is missing
			for (int i = 0; ; i++) {
				int id = res.getIdentifier("button" + i, "id", packageName);
				if (id == 0)
					break;
				AlertTypeButton button = view.findViewById(id);
				button.setOnClickListener(clickListener);
				button.setVisibility(View.INVISIBLE);
				buttons.add(button);
			}
		}
	}
}
