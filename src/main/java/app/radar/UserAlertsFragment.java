/*
 * Shows user alerts in a two-tab list: tab 0 is backed by RadarDatabase.dynamicRadars and tab 1 by
 * speedCameras. The selected tab survives recreation through the saved state. While the fragment
 * is resumed it listens for the tracker's "GPSUserAlertsUpdatedMessage" broadcast, and both that
 * broadcast and swipe-to-refresh rebuild the list through refreshAlerts. AlertsAdapter shows a
 * single message cell when the chosen list is empty and one AlertCell per alert otherwise; tapping
 * an alert selects it on the radar map.
 */
package app.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.RadarApp;
import com.bridemex.radarbot.ui.TintedBackgroundView;
import com.bridemex.radars_uk_free.R;

import app.alert.RadarAlert;
import app.alert.RadarDatabase;
import app.skin.SkinTinter;
import network.ErrorInfo;

import java.util.Collections;
import java.util.List;
import app.core.util.AppHelpers;

public class UserAlertsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final int START_INDEX = 0;

    /** GUI */
    public Button[] tabButtons; // Botones All / MyAlerts
    public SwipeRefreshLayout refreshLayout; // Vista deslizable

    // Contenedor de las alertas
    public ListView alertList;
    /**
     * The adapter is created once per view and then only gets its alerts and emptyMessage swapped
     * by refreshAlerts.
     */
    public AlertsAdapter adapter;

    /**
     * Slot 0 feeds the All tab and slot 1 the MyAlerts tab, matching the button indices; both
     * slots are read again from RadarDatabase on every refreshAlerts.
     */
    public List<RadarAlert>[] alertsByTab;

    /** Estado */
    public int selectedTab;
    /**
     * False only when the last known error has a code other than 4; it chooses between the
     * no-alerts text and the loading-error text.
     */
    public boolean alertsLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arrays hold one entry per tab and are created here, so they already exist when
        // onViewCreated fills them.
        alertsByTab = new List[2];
        tabButtons = new Button[2];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_alerts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bundle.EMPTY stands in for a missing state, so on first creation getInt falls back to
        // tab 0.
        Bundle state = savedInstanceState == null? Bundle.EMPTY : savedInstanceState;
        selectedTab = state.getInt("selectedTab", 0);

        // Buttons
        tabButtons[0] = (Button) view.findViewById(R.id.tabButtonAll);
        tabButtons[1] = (Button) view.findViewById(R.id.tabButtonMyAlerts);
        for (int i = 0; i < tabButtons.length; i++) {
            // The tag stores the tab index, which the shared click handler reads back to choose
            // the tab.
            tabButtons[i].setTag(i);
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer tab = (Integer) view.getTag();
                    selectTab(tab);
                }
            });
        }

        // Swipe
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(refreshListener);

        alertList = view.findViewById(R.id.list);
        alertList.setAdapter(adapter = new AlertsAdapter());
        alertList.setOnItemClickListener(this);
        
        GPSTracker tracker = GPSTracker.instance;
        // Same rule as the broadcast receiver: no tracker, no error, or an error with code 4 all
        // count as loaded.
        alertsLoaded = tracker == null || tracker.lastError == null || tracker.lastError.code == 4;

        // selectTab tints the buttons and calls refreshAlerts, so the list is filled as soon as
        // the view exists.
        selectTab(selectedTab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTab", selectedTab);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver lives only between onResume and onPause, so broadcasts sent while paused
        // are not seen.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(alertsUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(alertsUpdateReceiver,
                new IntentFilter("GPSUserAlertsUpdatedMessage"));

        // The refresh on resume catches up on any update missed while the receiver was
        // unregistered.
        refreshAlerts();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // An empty list reports one row whose item is null, so tapping the message row selects
        // nothing.
        RadarAlert alert = (RadarAlert) adapter.getItem(position);
        if (alert != null) {
            RadarMapFragment.selectRadar(alert);
        }
    }

    /** Datos */

    // Esperamos que el GPSTracker informe nuevas alertas
    public BroadcastReceiver alertsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ErrorInfo error = intent.getParcelableExtra("error");
            // An "error" extra with code 4 still counts as a successful load, as does no extra at
            // all.
            alertsLoaded = error == null || error.code == 4;

            refreshAlerts();
            // A swipe asks the tracker for the alerts, so the swipe spinner stops here, when its
            // update broadcast arrives.
            refreshLayout.setRefreshing(false);
        }
    };

    public final void refreshAlerts() {
        alertsByTab[0] = RadarDatabase.getInstance().dynamicRadars;
        alertsByTab[1] = RadarDatabase.getInstance().speedCameras;

        String message;
        if (alertsLoaded) {
            // The message shows only when the list is empty: tab 0 uses no_alerts_message and tab
            // 1 uses no_published_alerts_mesage.
            message = getString(
                    selectedTab == 0? R.string.no_alerts_message : R.string.no_published_alerts_mesage);
        } else {
            message = getString(R.string.error_getting_alerts);
        }

        adapter.emptyMessage = message;
        List<RadarAlert> alerts = alertsByTab[selectedTab];
        // A null list becomes an empty one, which makes the adapter show its single message row.
        adapter.alerts = alerts == null ? Collections.emptyList() : alerts;
        adapter.notifyDataSetChanged();
    }

    public final void selectTab(int index) {
        selectedTab = index;
        // Every button is retinted on each call: the chosen one with user_alert_tab, the rest
        // black.
        for (int i = 0; i < tabButtons.length; i++) {
            Button button = tabButtons[i];
            boolean isSelected = i == index;
            if (isSelected) {
                int color = getResources().getColor(R.color.user_alert_tab);
                SkinTinter.tintView(button, color, 0);
            } else {
                SkinTinter.tintView(button, Color.BLACK, 0);
            }
        }

        refreshAlerts();
    }

    /** Swipe-To-Refresh */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The list is first rebuilt from what the database holds now, before any new request.
            refreshAlerts();
            GPSTracker tracker = GPSTracker.instance;
            // Without a tracker or a known location nothing is requested, so the spinner is
            // stopped here instead of waiting for the update broadcast.
            if (tracker != null && tracker.lastLocation != null) tracker.requestAlertsRefresh(); else refreshLayout.setRefreshing(false);
        }
    };

    /** Adaptador para la lista */
    public class AlertsAdapter extends BaseAdapter {
        public List<RadarAlert> alerts = Collections.emptyList();
        public String emptyMessage;

        public AlertsAdapter() {
            LayoutInflater.from(getContext());
            emptyMessage = getString(R.string.no_alerts_message);
        }

        @Override
        public int getCount() {
            // An empty list still reports one row for the message cell; e.g. 0 alerts gives 1 row,
            // while 3 alerts give 3.
            return alerts.isEmpty()? 1 : alerts.size();
        }

        @Override
        public Object getItem(int position) {
            return alerts.isEmpty()? null : alerts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the message cell and type 1 an alert cell, so ListView only recycles a
            // cell into a row of the same kind; this relies on getViewTypeCount returning 2.
            boolean noAlerts = alerts.isEmpty();
            return noAlerts? 0 : 1;
        }

        @Override
        public View getView(int position, View cell, ViewGroup parent) {
            boolean noAlerts = alerts.isEmpty();
            if (noAlerts) {
                EmptyAlertCell myCell;

                // A recycled view of the wrong class is replaced, so the casts below never fail.
                if (cell instanceof EmptyAlertCell) {
                    myCell = (EmptyAlertCell) cell;
                } else {
                    cell = myCell = new EmptyAlertCell(getContext());
                }

                myCell.messageLabel.setText(emptyMessage);
            } else {
                AlertCell myCell;
                if (cell instanceof AlertCell) {
                    myCell = (AlertCell) cell;
                } else {
                    cell = myCell = new AlertCell(getContext());
                }

                RadarAlert alert = alerts.get(position);
                int color = AppUtils.colorOf(alert.colorName);
                int tintColor = AppHelpers.shade(color, 0.75f, 1.0f);
                SkinTinter.tintView(myCell.frameTop, tintColor, 0);

                int type = alert.alertType;
                RadarApp app = RadarApp.instance;
                // Los colores de alerta se cargan una sola vez
                if (AppUtils.alertColors == null) {
                    AppUtils.alertColors = AppHelpers.colors(app, R.array.alert_colors);
                }
                // alertType indexes alert_colors directly, so it must lie within that array's
                // length.
                myCell.iconBackground.setBackgroundTint(AppUtils.alertColors[type]);
                myCell.alertIcon.setImageResource(AppUtils.getAlertIcon(myCell.getContext(), type));

                myCell.typeLabel.setText(alert.getDescription());

                RadarDatabase database = RadarDatabase.getInstance();
                // The user icon shows only when the database also lists this alert among its speed
                // cameras.
                boolean isCurated = database.hasSpeedCamera(alert);
                myCell.userIcon.setVisibility(isCurated? View.VISIBLE : View.GONE);

                myCell.addressLabel.setText(alert.name);
                myCell.timeLabel.setText(AppUtils.formatTime(alert));
                myCell.textLabel.setText(alert.label);
                // A null or empty label hides the text line instead of leaving a blank row.
                myCell.textLabel.setVisibility( TextUtils.isEmpty(alert.label)? View.GONE : View.VISIBLE);
                myCell.distanceLabel.setText(AppUtils.formatDistance(alert));
            }

            return cell;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values returned by getItemViewType.
            return 2;
        }
    }

    /** Celda de la alerta no vacia */
    public class AlertCell extends FrameLayout {
        public ImageView frameTop;
        public TextView distanceLabel;
        public TextView timeLabel;
        public TextView typeLabel;
        public ImageView userIcon;
        public TintedBackgroundView iconBackground;
        public ImageView alertIcon;
        public TextView addressLabel;
        public TextView textLabel;

        public AlertCell(Context baseContext) {
            super(baseContext);
            // Inflating with attachToRoot true places the layout inside this FrameLayout, so the
            // findViewById calls below search that layout.
            LayoutInflater.from(getContext()).inflate(R.layout.user_alert_cell, this, true);

            frameTop = (ImageView) findViewById(R.id.frame_top);
            distanceLabel = (TextView) findViewById(R.id.alertDistanceLabel);
            timeLabel = (TextView) findViewById(R.id.alertTimeLabel);
            typeLabel = (TextView) findViewById(R.id.typeTextLabel);
            userIcon = (ImageView) findViewById(R.id.userIcon);
            iconBackground = (TintedBackgroundView) findViewById(R.id.alertIconBackground);
            alertIcon = (ImageView) findViewById(R.id.alertIconView);
            addressLabel = (TextView) findViewById(R.id.alertAddressLabel);
            textLabel = (TextView) findViewById(R.id.alertTextLabel);
        }
    }

    /** Celda de la alerta vacia */
    public class EmptyAlertCell extends FrameLayout {
        public TextView messageLabel;

        public EmptyAlertCell(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.no_user_alerts_cell, this, true);
            // The single label that receives the adapter's emptyMessage.
            messageLabel = (TextView) findViewById(R.id.text);
        }
    }
}
