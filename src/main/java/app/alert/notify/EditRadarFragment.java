/*
 * Edits a radar, either reporting a problem with an existing one (mode 0) or describing a new one
 * (mode 1). onCreate reads the state from the saved bundle, or else from the arguments, and keeps
 * the radar as given next to a working copy, modifiedRadar. onCreateView fills the type and speed
 * spinners, shows or hides rows and sets labels for the mode, then draws the preview. The address
 * comes from a server lookup, started in onResume while needsSearchAddress is set or after the map
 * screen returns new coordinates; its callback writes the address into the copy and clears the
 * flag. onSaveInstanceState writes back the same keys that onCreate reads.
 */
package app.alert.notify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridemex.radarbot.ui.MicEditText;
import com.bridemex.radarbot.useralerts.PlaceUserMarkActivity;
import com.bridemex.radars_uk_free.R;

import app.core.util.Logger;
import app.radar.DebugFlags;
import app.radar.BaseFragment;
import app.text.util.Helpers;
import app.radar.RadarWebApi;
import app.alert.AlertRenderer;
import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.alert.RadarType;
import network.ErrorInfo;
import app.ui.view.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditRadarFragment extends BaseFragment {

    /**
     * The shared prefix, built from the class's simple name, keeps these keys apart from other
     * extras in the same bundle. The same keys serve as fragment arguments and as saved-state
     * keys.
     */
    public static final String KEY_PREFIX = "com.bridemex.radars_uk_free." + EditRadarFragment.class.getSimpleName() + ".";
    public static final String KEY_MODE = KEY_PREFIX + "MODE";
    public static final String KEY_PROBLEM = KEY_PREFIX + "PROBLEM";
    public static final String KEY_SOURCE_RADAR = KEY_PREFIX + "SOURCE_RADAR";
    public static final String KEY_MODIFIED_RADAR = KEY_PREFIX + "MODIFIED_RADAR";
    public static final String KEY_MESSAGE = KEY_PREFIX + "MESSAGE";
    public static final String TAG = EditRadarFragment.class.getSimpleName();

    // Pairs of view id and string resource
    public static final int REPORT_LABELS[] = {R.id.header, R.string.report_problem,
            R.id.type_label, R.string.indicate_right_type,
            R.id.speed_label, R.string.indicate_right_speed,
            R.id.location_label, R.string.indicate_right_location,
            R.id.sendButton, R.string.send_incidence,
    };

    /**
     * Same layout as REPORT_LABELS: even indexes hold a view id and odd indexes its string.
     * onCreateView steps through the array by 2, so its length must stay even and every id must be
     * a TextView (the send Button is one).
     */
    public static final int[] NEW_LABELS = {R.id.header, R.string.new_radar,
            R.id.type_label, R.string.select_type_radar,
            R.id.speed_label, R.string.select_speed_radar,
            R.id.location_label, R.string.location_address,
            R.id.sendButton, R.string.add_radar,
    };

    /**
     * 0 selects the report layout and labels, and 1 the new-radar layout. Any other value applies
     * no visibility layout but still gets NEW_LABELS, because the label choice only tests for 0.
     */
    public int mode;
    /**
     * 1-based. In mode 0 it picks TYPE_LAYOUTS[problemType - 1]. It reads 0 when the key is
     * absent.
     */
    public int problemType;
    /**
     * Not changed by the code shown. Edits from the map result and the address lookup go to
     * modifiedRadar.
     */
    public RadarData sourceRadar;
    public RadarData modifiedRadar;
    /**
     * Saved under a plain key with no prefix; onCreate reads the same literal.
     */
    public boolean needsSearchAddress;
    /**
     * Refreshed from the comment field only in onSaveInstanceState.
     */
    public String message;
    public View rootView;

    public ImageView previewIcon;
    public TextView previewDescription;
    public TextView addressText;
    public Button sendButton;
    public MicEditText micEditText;
    public Spinner problemSpinner;
    public Spinner typeSpinner;
    public Spinner speedSpinner;

    /**
     * In mode 0 this runs first, and a TYPE_LAYOUTS entry then overrides the type, speed and
     * location rows.
     */
    public static final VisibilityLayout REPORT_LAYOUT = new VisibilityLayout(
            // Show
            R.id.layout_preview, View.VISIBLE,
            R.id.layout_problem, View.VISIBLE,
            // Hide
            R.id.layout_type, View.GONE,
            R.id.layout_speed, View.GONE,
            R.id.layout_location, View.GONE
    );

    public static final VisibilityLayout NEW_LAYOUT = new VisibilityLayout(
            // Hide
            R.id.layout_preview, View.GONE,
            R.id.layout_problem, View.GONE,
            // Show
            R.id.layout_type, View.VISIBLE,
            R.id.layout_speed, View.VISIBLE,
            R.id.layout_location, View.VISIBLE
    );

    // Indexed by problem type - 1
    public static final  VisibilityLayout TYPE_LAYOUTS[] = {
        new VisibilityLayout(
                // Hide
                R.id.layout_type, View.GONE,
                R.id.layout_speed, View.GONE,
                R.id.layout_location, View.GONE),

        new VisibilityLayout(
                // Hide
                R.id.layout_type, View.GONE,
                // Show
                R.id.layout_speed, View.VISIBLE,
                R.id.layout_location, View.GONE),

        new VisibilityLayout(
                // Show
                R.id.layout_type, View.VISIBLE,
                // Hide
                R.id.layout_speed, View.GONE,
                R.id.layout_location, View.GONE),

        new VisibilityLayout(
                // Hide
                R.id.layout_type, View.GONE,
                R.id.layout_speed, View.GONE,
                // Show
                R.id.layout_location, View.VISIBLE),

        new VisibilityLayout(
                // Hide
                R.id.layout_type, View.GONE,
                R.id.layout_speed, View.GONE,
                R.id.layout_location, View.GONE),
    };

    /**
     * Radar type keys looked up in RadarDatabase to fill the type spinner. A row's spinner
     * position equals its index here.
     */
    public static final int PROBLEM_IDS[] = {
            2,
            1,
            7,
            8,
            9,
            10
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority, so edits made before recreation survive. Bundle.EMPTY lets
        // the getters return their defaults (0, null, false) when neither bundle exists.
        Bundle arg = savedInstanceState != null ? savedInstanceState :
                (getArguments() != null ? getArguments() : Bundle.EMPTY);

        mode = arg.getInt(KEY_MODE);
        problemType = arg.getInt(KEY_PROBLEM, 0);
        sourceRadar = arg.getParcelable(KEY_SOURCE_RADAR);
        modifiedRadar = arg.getParcelable(KEY_MODIFIED_RADAR);

        // With no saved copy, editing starts from a copy of the source radar, so the source keeps
        // its original values.
        if (modifiedRadar == null) modifiedRadar = new RadarData(sourceRadar);

        message = arg.getString(KEY_MESSAGE);
        // The default follows the address. For example, a null or "" address gives true, and
        // onResume then starts a lookup.
        needsSearchAddress = arg.getBoolean("needsSearchAddress", TextUtils.isEmpty(modifiedRadar.address));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_radar, container, false);

        previewIcon = rootView.findViewById(R.id.preview_icon);
        previewDescription = rootView.findViewById(R.id.preview_description);
        micEditText = rootView.findViewById(R.id.mic_edit_text);
        problemSpinner = rootView.findViewById(R.id.spinner_problem);
        typeSpinner = rootView.findViewById(R.id.spinner_type);
        speedSpinner = rootView.findViewById(R.id.spinner_speed);
        addressText = rootView.findViewById(R.id.text_address);

        micEditText.setText(message);
        micEditText.getEditText().setHint(R.string.hint_comment_radar);
        micEditText.getEditText().setSingleLine();

        rootView.findViewById(R.id.button_map).setOnClickListener(new MapButtonListener(this));
        sendButton = rootView.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new SendClickListener(this));

        // Problem
        ProblemAdapter problemAdapter;
        // Problem choices come from a string-array resource.
        problemAdapter = new ProblemAdapter(this, getResources().getStringArray(R.array.problem_radar));
        problemSpinner.setAdapter(problemAdapter);
        problemSpinner.setOnItemSelectedListener(new ProblemSelectedListener(this));

        // RadarType
        ItemAdapter typeAdapter = new ItemAdapter();
        // Each key becomes a RadarTypeItem wrapping the RadarType the database returns for it.
        for (int key : PROBLEM_IDS) {
            RadarType type = RadarDatabase.getInstance().getRadarType(key);
            typeAdapter.addItem(new RadarTypeItem(type));
        }

        typeSpinner.setOnItemSelectedListener(new TypeSelectedListener(this));
        typeSpinner.setAdapter(typeAdapter);
        // Must come after setAdapter, because selectSpinnerItem casts the spinner's adapter to
        // ItemAdapter. The RadarType is wrapped in an Item and matched by value equality against
        // each RadarTypeItem.
        selectSpinnerItem(typeSpinner, RadarDatabase.getInstance().getRadarType(modifiedRadar.type));

        // Speed
        ItemAdapter speedAdapter = new ItemAdapter();
        // One SpeedItem per entry of RadarDatabase.speedWarnings, kept in array order.
        for (int i = 0; i < RadarDatabase.speedWarnings.length; i++) {
            int speed = RadarDatabase.speedWarnings[i];
            speedAdapter.addItem(new SpeedItem(speed));
        }

        speedSpinner.setOnItemSelectedListener(new SpeedSelectedListener(this));
        speedSpinner.setAdapter(speedAdapter);
        // The speed is boxed to an Integer and compared with each SpeedItem's value. For example,
        // speed 50 matches the item holding 50. A speed not in the list leaves the spinner's
        // selection as it was.
        selectSpinnerItem(speedSpinner, modifiedRadar.speed);

        switch (mode) {
            case 0:
                REPORT_LAYOUT.applyVisibility(rootView);
                // For example, problemType 2 uses TYPE_LAYOUTS[1], which shows only the speed row.
                // This call runs after REPORT_LAYOUT so its settings win.
                TYPE_LAYOUTS[problemType - 1].applyVisibility(rootView);
                break;
            case 1:
                NEW_LAYOUT.applyVisibility(rootView);
                break;
        }

        // Each label id is found in the inflated view and given the string that follows it in the
        // array.
        int labels[] = mode == 0 ? REPORT_LABELS : NEW_LABELS;
        for (int i = 0; i< labels.length; i += 2) {
            TextView label = rootView.findViewById(labels[i]);
            label.setText(labels[i + 1]);
        }

        // Runs after the layouts because updatePreview sets the speed row's visibility from the
        // radar type's hasLimit. That final call decides whether the speed row shows, whatever the
        // layouts set.
        updatePreview(modifiedRadar);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // By now addressText exists. With no lookup pending, the stored address, or the no-address
        // text, is shown at once.
        if (needsSearchAddress == false) applyAddress(modifiedRadar.address);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume while the flag is set. The flag clears only in the lookup callback,
        // so a resume before the reply arrives sends another request.
        if (needsSearchAddress) searchAddress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MODE, mode);
        outState.putInt(KEY_PROBLEM, problemType);
        outState.putParcelable(KEY_SOURCE_RADAR, sourceRadar);
        outState.putParcelable(KEY_MODIFIED_RADAR, modifiedRadar);
        // The assignment inside the call also refreshes the message field from the comment box.
        outState.putString(KEY_MESSAGE, message = micEditText.getText());
        outState.putBoolean("needsSearchAddress", needsSearchAddress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 1000 carries coordinates under PlaceUserMarkActivity's keys. A missing extra
            // keeps the current coordinate through the getDoubleExtra default. A new address
            // lookup follows for the new position.
            case 1000: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        modifiedRadar.latitude = data.getDoubleExtra(PlaceUserMarkActivity.KEY_LATITUDE, modifiedRadar.latitude);
                        modifiedRadar.longitude = data.getDoubleExtra(PlaceUserMarkActivity.KEY_LONGITUDE, modifiedRadar.longitude);
                        searchAddress();
                    }
                }
            } break;

            // Any other request code goes to the base class unchanged.
            default: super.onActivityResult(requestCode, resultCode, data); break;
        }
    }

    /**
     * Captures the copy's coordinates at call time and posts them as location params to the
     * ws_get_address.php URL built by RadarWebApi. The reply is handled by the callback below.
     */
    public final void searchAddress() {

        if (DebugFlags.enabled) Logger.debug("ADDRESS", "Searching address...");
        double latitude = modifiedRadar.latitude, longitude = modifiedRadar.longitude;
        RadarWebApi.JsonCallback callback = new RadarWebApi.JsonCallback() {
            @Override
            public void onResult(JSONObject json, ErrorInfo error) {
                String address = null;
                // On an error, or with no "address" field, the address stays null. applyAddress
                // then shows the no-address text. The flag clears even in that case, so no new
                // lookup starts until another map result arrives.
                if (error == null) address = json.optString("address", null);
                if (DebugFlags.enabled) Logger.debug("ADDRESS", "Address found: " + address);
                applyAddress(address);
                needsSearchAddress = false;
            }
        };

        RadarWebApi.FormParams params = RadarWebApi.locationParams(latitude, longitude);

        String url = RadarWebApi.buildUrl("ws_get_address.php");
        RadarWebApi.postToServer(url, params, callback);
    }

    /**
     * Stores the address in the copy even when it is null or empty. Both of those show the
     * no-address string instead of the text.
     */
    public final void applyAddress(String address) {
        modifiedRadar.address = address;
        if (!TextUtils.isEmpty(address)) {
            addressText.setText(modifiedRadar.address);
        } else {
            addressText.setText(R.string.no_address_found);
        }
    }

    /**
     * Accepts either an Item or a raw value and wraps raw values, so List.indexOf compares by
     * Item.equals, that is, by the wrapped value. indexOf returns -1 for no match, the same value
     * as INVALID_POSITION, so the selection is left unchanged. The spinner's adapter must be an
     * ItemAdapter.
     */
    public final void selectSpinnerItem(Spinner spinner, Object item) {
        ItemAdapter adapter = (ItemAdapter)spinner.getAdapter();
        int selected = adapter.items.indexOf(item instanceof ItemAdapter.Item ? (ItemAdapter.Item)item : new ItemAdapter.Item(item));
        if (selected != Spinner.INVALID_POSITION) {
            spinner.setSelection(selected);
            Logger.debug("EDIT", "setSelected " + item + " (" + selected + ")");
        }
    }

    /**
     * Builds the render params for the radar type, adds the speed, and renders the 'i' named
     * drawable as the preview icon. The description is the type's name for that speed.
     */
    public final void updatePreview(RadarData data) {
        RadarDatabase db = RadarDatabase.getInstance();
        RadarType radarType = db.getRadarType(data.type);

        Map<String, Object> paramsMap = AlertRenderer.radarParams(radarType, null);
        paramsMap.put("speed", data.speed);
        BitmapDrawable dr = AlertRenderer.renderNamedDrawable('i', paramsMap);

        previewIcon.setImageDrawable(dr);
        previewDescription.setText(radarType.getName(data.speed));

        View speedLayout = rootView.findViewById(R.id.layout_speed);
        ViewUtils.setVisible(speedLayout, radarType.hasLimit);

        // Only null gets the no-address string here. An empty string is shown as is.
        addressText.setText(data.address == null ? getString(R.string.no_address_found) : data.address);
    }

    /**
     * Holds Item wrappers. getItem returns the unwrapped value and item ids are positions.
     * BaseAdapter's default dropdown view calls getView, so the closed spinner and its list share
     * this row layout.
     */
    public static class ItemAdapter extends BaseAdapter {
        public List<Item> items = new ArrayList<>();

        public void addItem(Object value) {
            items.add(value instanceof Item ? (Item)value : new Item(value));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position).value;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A new row stores its icon and text views as tags keyed by their own ids. Recycled
            // rows read them back without calling findViewById again.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
                ImageView icon = v.findViewById(R.id.icon);
                TextView text = v.findViewById(R.id.text);

                v.setTag(R.id.icon, icon);
                v.setTag(R.id.text, text);
            }

            Item item = items.get(position);
            boolean enabled = isEnabled(position);

            ImageView icon = (ImageView)v.getTag(R.id.icon);
            if (icon != null) {
                Drawable image = item.getIcon();
                icon.setImageDrawable(image);
                // Items with no icon hide the image. SpeedItem is one, since it keeps the default
                // null icon.
                icon.setVisibility(image != null ? View.VISIBLE : View.GONE);
                icon.setEnabled(enabled);
            }

            TextView text = (TextView)v.getTag(R.id.text);
            if (text != null) {
                text.setText(item.getLabel());
                text.setEnabled(enabled);
            }

            return v;
        }

        /**
         * Wraps a spinner value. The label defaults to String.valueOf(value) and there is no icon
         * unless a subclass overrides them.
         */
        public static class Item<T> {
            public Item(T value) { this.value = value; }

            public CharSequence getLabel() { return String.valueOf(value); }
            public Drawable getIcon() { return null; }

            // Items compare equal to other items or raw values holding an equal value
            @Override
            public boolean equals(Object obj) {
                // An Item argument is unwrapped first, so both another Item and a bare value
                // compare against this item's value.
                Object other = obj instanceof Item ? ((Item)obj).value : obj;
                return value.equals(other);
            }

            public final T value;
        }
    }

    // Pairs of view id and visibility
    public static class VisibilityLayout {
        /**
         * The varargs array is stored as given; elements alternate view id and visibility
         * constant.
         */
        public VisibilityLayout(int... pairs) {
            this.pairs = pairs;
        }

        public void applyVisibility(View parent) {
            for (int i = 0; i < pairs.length; i += 2) {
                int key = pairs[i], visibility = pairs[i+1];
                View v = parent.findViewById(key);
                // Ids with no matching view under the parent are skipped.
                if (v != null) v.setVisibility(visibility);
            }
        }

        public final int[] pairs;
    }

    /**
     * Radar fields that travel through bundles as a Parcelable. onCreate and onSaveInstanceState
     * use it to carry the source radar and the edited copy.
     */
    public static class RadarData implements Parcelable {

        /**
         * Used by Bundle.getParcelable to rebuild instances from a Parcel.
         */
        public static final Parcelable.Creator<RadarData> CREATOR = new Parcelable.Creator() {

            @Override
            public Object createFromParcel(Parcel in) {
                return new RadarData(in);
            }

            @Override
            public Object[] newArray(int size) {
                return new RadarData[size];
            }
        };

        /**
         * key is not set here and stays 0.
         */
        public RadarData(int type, int speed, double latitude, double longitude, String address) {
            this.type = type;
            this.speed = speed;
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }

        public RadarData(RadarData src) {
            key = src.key;
            type = src.type;
            speed = src.speed;
            latitude = src.latitude;
            longitude = src.longitude;
            address = src.address;
        }

        /**
         * The alert's name becomes the address and its category the type.
         */
        public RadarData(RadarAlert alert) {
            key = alert.radarId;
            type = alert.category;
            speed = alert.speed;
            latitude = alert.latitude;
            longitude = alert.longitude;
            address = alert.name;
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: key, type, speed,
         * latitude, longitude, address.
         */
        public RadarData(Parcel in) {
            key = in.readInt();
            type = in.readInt();
            speed = in.readInt();
            latitude = in.readDouble();
            longitude = in.readDouble();
            address = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(key);
            dest.writeInt(type);
            dest.writeInt(speed);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeString(address);
        }

        public int type;
        public int speed;
        public double latitude;
        public double longitude;
        public String address;
        public int key;
    }

    /**
     * An inner class so it can read the fragment's modifiedRadar. The label and icon use whatever
     * speed the copy holds when the row is drawn.
     */
    public class RadarTypeItem extends ItemAdapter.Item<RadarType> {
        public RadarTypeItem(RadarType type) {
            super(type);
        }

        @Override
        public CharSequence getLabel() {
            return value.getName(modifiedRadar.speed);
        }

        @Override
        public Drawable getIcon() {
            Map<String, Object> params = AlertRenderer.radarParams(value, null);
            params.put("speed", modifiedRadar.speed);
            return AlertRenderer.renderNamedDrawable('i', params);
        }
    }

    /**
     * Wraps one speed value from RadarDatabase.speedWarnings and has no icon.
     */
    public class SpeedItem extends ItemAdapter.Item<Integer> {
        public SpeedItem(Integer speed) {
            super(speed);
        }

        @Override
        public CharSequence getLabel() {
            // A speed of 0 shows "--". Any other speed shows the value and the database speed
            // unit, for example 50 followed by that unit.
            return value != 0 ? Helpers.formatChecked(new Object[]{value, RadarDatabase.getInstance().speedUnit}, 2, "%d %s", "format(format, *args)") : "--";
        }
    }
}
