/*
 * Shows a three-level drill-down list: mode 0 lists the distinct states in the Cameras table, mode
 * 1 the distinct roads of one state, and mode 2 the cameras of one state and road as image rows.
 * onCreate reads the mode and filters from the arguments, onViewCreated attaches the adapter and
 * header, and each onResume reloads the data for the mode and refreshes the adapter. Tapping a row
 * in mode 0 or 1 pushes a new instance one mode deeper onto the parent BackAwareFragment. Mode 2
 * rows load their images asynchronously and release a reused row's previous image.
 */
package app.radar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import database.CursorWrapper;
import app.radar.AppConfig.DataStore;
import app.image.CollatorComparator;
import app.image.ImageLoader;

import com.bridemex.radarbot.MainActivity;
import com.bridemex.radars_uk_free.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraListFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	public ListView listView;
	/**
	 * 0 = states, 1 = roads of a state, 2 = cameras of a state and road; any other value loads
	 * nothing in onResume, hides the header and uses camera-style rows.
	 */
	public int mode;
	public String state;
	public String road;

	/**
	 * Filled by onResume with Strings in modes 0 and 1 and ImageLoader objects in mode 2; getView
	 * and onItemClick cast each element to match the mode. It is null until the first load, which
	 * the adapter treats as an empty list.
	 */
	public List cameras;
	public CameraAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Arguments must be set before creation, as StartFragmentHost and onItemClick do; state
		// and road are null when their keys are absent, as in mode 0.
		Bundle params = this.getArguments();
		mode = params.getInt("PARAM_MODE");
		state = params.getString("PARAM_STATE");
		road = params.getString("PARAM_ROAD");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cameras_list, container, false);
		return view;
	}

	/**
	 * Pushes the next level onto the parent host. Example: in mode 1 with state S, tapping the row
	 * holding road R creates a fragment with PARAM_MODE 2, PARAM_STATE S and PARAM_ROAD R. Taps in
	 * mode 2 do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		Fragment parentFragment;
		{
			String state;
			BackAwareFragment host = null;
			Fragment nextFragment;
			Bundle params;
			switch (mode)
			{
				case 0: // states -> roads of the state
					state = (String) cameras.get(position);
					parentFragment = this.getParentFragment();
					if (parentFragment instanceof BackAwareFragment) {
						host = (BackAwareFragment) parentFragment;
					}
					nextFragment = new CameraListFragment();
					params = new Bundle();
					params.putInt("PARAM_MODE", 1);
					params.putString("PARAM_STATE", state);
					nextFragment.setArguments(params);
					host.pushFragment(nextFragment);
					break;

				case 1: // roads -> cameras of the road
					String road = (String) cameras.get(position);
					parentFragment = this.getParentFragment();
					if (parentFragment instanceof BackAwareFragment) {
						host = (BackAwareFragment) parentFragment;
					}
					// The state comes from this fragment's own arguments, since a road row holds
					// only the road name.
					String state1 = this.state;
					nextFragment = new CameraListFragment();
					params = new Bundle();
					params.putInt("PARAM_MODE", 2);
					params.putString("PARAM_STATE", state1);
					params.putString("PARAM_ROAD", road);
					nextFragment.setArguments(params);
					host.pushFragment(nextFragment);
					break;

				case 2:
					break;
			}
		}
	}

	/**
	 * Reloads on every resume, so coming back to this level shows fresh data; onViewCreated has
	 * already run by then and created the adapter notified at the end.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		switch (mode)
		{
			case 0: // states
				ArrayList<String> links = new ArrayList<String>();
				final String path = DataStore.databasePath();
				SQLiteDatabase db=null;
				// A failure to open the database is swallowed and leaves db null, so the list ends
				// up empty instead of throwing.
				try{ db=SQLiteDatabase.openDatabase(path,null,SQLiteDatabase.OPEN_READWRITE); }catch(Exception ignored){ }
				if (db!=null) {
					try {
						// GROUP BY State yields each state once.
						final Cursor rawCursor = db.rawQuery("SELECT State FROM Cameras GROUP BY State", null);
						CursorWrapper cursor = rawCursor != null ? new CursorWrapper(rawCursor) : null;
						if (cursor != null) {
							while (cursor.advance())
								links.add(cursor.getString(0));
							cursor.close();
						}
					} finally {
						db.close();
					}
				}

				Collator collator = Collator.getInstance();
				// The default-locale Collator orders state names by locale rules rather than raw
				// character codes; road lists in mode 1 stay in query order.
				Collections.sort(links, new CollatorComparator(collator));
				cameras = links;
				break;

			case 1: // roads of a state
				String state = this.state;
				ArrayList<String> links1 = new ArrayList<String>();
				final String path1 = DataStore.databasePath();
				SQLiteDatabase db1=null;
				try{ db1=SQLiteDatabase.openDatabase(path1,null,SQLiteDatabase.OPEN_READWRITE); }catch(Exception ignored){ }
				if (db1!=null) {
					try {
						// The state is bound as a query argument instead of being written into the
						// SQL text.
						final Cursor rawCursor = db1.rawQuery("SELECT Road FROM Cameras WHERE State==? GROUP BY Road", new String[] { String.valueOf(state) });
						CursorWrapper cursor = rawCursor != null ? new CursorWrapper(rawCursor) : null;
						if (cursor != null) {
							while (cursor.advance())
								links1.add(cursor.getString(0));
							cursor.close();
						}
					} finally {
						db1.close();
					}
				}

				cameras = links1;
				break;

			case 2: // cameras of a road
				String road = this.road;
				String state1 = this.state;
				// The local shadows the cameras field, hence the explicit this.cameras assignment.
				List<ImageLoader> cameras = DataStore.loadCameras(state1, road);
				this.cameras = cameras;
				break;
		}
		// With an unknown mode no branch runs and cameras keeps its previous value.
		adapter.notifyDataSetChanged();
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = view.findViewById(R.id.list);
		// The adapter is created here, before onResume first notifies it.
		listView.setAdapter(adapter = new CameraAdapter());
		listView.setOnItemClickListener(this);

		TextView headerText = view.findViewById(R.id.headerText);
		// Only modes 0 and 1 show a title; the camera level and any other mode hide the header.
		switch (mode)
		{
			case 0:
				headerText.setText(R.string.select_state_title);
				break;

			case 1:
				headerText.setText(R.string.select_road_title);
				break;

			default:
				headerText.setVisibility(View.GONE);
				break;
		}
	}

	//--------------------------------------------------------------------------------------------------------
	// C L A S S

	public class CameraAdapter extends BaseAdapter
	{
		public CameraAdapter() {
			LayoutInflater.from(getContext());
		}

		public int getCount() {
			// Reports zero rows until onResume has filled cameras.
			return (cameras != null ? cameras.size() : 0);
		}

		public Object getItem(int position) {
			return cameras.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Modes 0 and 1 use SimpleCellView rows with an icon and text; mode 2 and any other mode
		 * use CameraCellView rows. A recycled convertView is cast to the current mode's cell type,
		 * which holds because mode is set once in onCreate and one list shows one mode.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			switch (mode)
			{
				default: // camera images
					CameraCellView cameraView;
					{
						if (convertView == null)
							convertView = cameraView = new CameraCellView(getContext());
						else
							cameraView = (CameraCellView) convertView;

						ImageLoader camera = (ImageLoader) cameras.get(position);
						// When a recycled cell switches to another camera, the old camera's work
						// is released: a running load is cancelled, or a loaded bitmap other than
						// the static shared placeholder is recycled and cleared so that camera
						// reloads if its row returns. The placeholder is skipped because other
						// rows may still show it.
						if (camera != cameraView.camera && cameraView.camera != null) {
							ImageLoader oldCamera = cameraView.camera;
							if (oldCamera.loading) {
								AsyncTask task = oldCamera.task;
								// If loading is true but no task is set, the old camera is left as
								// it is.
								if (task != null) {
									task.cancel(true);
									oldCamera.task = null;
									oldCamera.loading = false;
								}
							} else if (oldCamera.bitmap != null && oldCamera.bitmap != ImageLoader.placeholder) {
								oldCamera.bitmap.recycle();
								oldCamera.bitmap = null;
							}
						}
						cameraView.camera = camera;

						// Child views are looked up once and cached on the cell, so recycled cells
						// skip findViewById.
						if (cameraView.nameText == null)
							cameraView.nameText = cameraView.findViewById(R.id.nameText);
						cameraView.nameText.setText(DataStore.format("%s - %s", camera.id_incidence, camera.url));

						if (cameraView.cameraImage == null)
							cameraView.cameraImage = cameraView.findViewById(R.id.cameraImage);

						ImageView image = cameraView.cameraImage;
						// A null bitmap leaves the image empty while the indicator shows.
						image.setImageBitmap(camera.bitmap);

						if (camera.bitmap != null) {
							cameraView.getLoadingIndicator().setVisibility(View.INVISIBLE);
						} else {
							cameraView.getLoadingIndicator().setVisibility(View.VISIBLE);
							// The callback refreshes the whole adapter, which calls getView again;
							// once bitmap is set, that pass hides the indicator instead of
							// starting another load.
							camera.load(new ImageLoader.PhotoCallback() {
								@Override
								public void onLoaded(ImageLoader camera) {
									notifyDataSetChanged();
									// A road camera seen: the rating prompt may follow on the main screen's next resume
									if (camera.bitmap != null && MainActivity.instance != null)
										MainActivity.instance.pendingCameraCheck = true;
								}
							});
						}

						if (cameraView.reloadButton == null)
							cameraView.reloadButton = cameraView.findViewById(R.id.reloadButton);
						// The cell is stored as the button tag so the listeners, shared by all
						// rows, can find which camera the tapped row shows.
						cameraView.reloadButton.setTag(cameraView);

						if (cameraView.reloadButton == null)
							cameraView.reloadButton = cameraView.findViewById(R.id.reloadButton);
						cameraView.reloadButton.setOnClickListener(reloadListener);

						if (cameraView.shareButton == null)
							cameraView.shareButton = cameraView.findViewById(R.id.shareButton);
						cameraView.shareButton.setTag(cameraView);

						if (cameraView.shareButton == null)
							cameraView.shareButton = cameraView.findViewById(R.id.shareButton);
						cameraView.shareButton.setOnClickListener(shareListener);

						return convertView;
					}

				case 0:
				case 1:
					SimpleCellView cellView;
					{
						if (convertView == null)
							convertView = cellView = new SimpleCellView(getContext());
						else
							cellView = (SimpleCellView) convertView;

						String text = (String) cameras.get(position);
						int icon = (mode == 0 ? R.drawable.icono_pin_camara_provincias : R.drawable.icono_camara_carretera);

						if (cellView.icon == null)
							cellView.icon = cellView.findViewById(R.id.icon);
						cellView.icon.setImageResource(icon);
						if (cellView.text == null)
							cellView.text = cellView.findViewById(R.id.text);
						cellView.text.setText(text);

						return convertView;
					}
			}
		}

		/**
		 * Ignores taps while the camera is already loading; otherwise it shows the indicator,
		 * clears the current bitmap and loads again, and the callback refreshes the list.
		 */
		public final View.OnClickListener reloadListener = new View.OnClickListener() {
			public void onClick(View arg) {
				CameraCellView cameraView = (CameraCellView) arg.getTag();

				ImageLoader camera = cameraView.camera;
				if (!camera.loading) {
					cameraView.getLoadingIndicator().setVisibility(View.VISIBLE);

					ImageLoader.PhotoCallback callback = new ImageLoader.PhotoCallback() {
						@Override
						public void onLoaded(ImageLoader camera) {
							notifyDataSetChanged();
						}
					};
					if (!camera.loading) {
						camera.bitmap = null;
						camera.load(callback);
					}
				}
			}
		};

		/**
		 * Shares the camera of the tapped row through AppUtils.shareCamera with the fragment's
		 * context.
		 */
		public final View.OnClickListener shareListener = new View.OnClickListener() {
			public void onClick(View arg) {
				CameraCellView cameraView = (CameraCellView) arg.getTag();
				ImageLoader camera = cameraView.camera;
				AppUtils.shareCamera(CameraListFragment.this.getContext(), camera);
			}
		};
	}

	/**
	 * Row for one camera; camera records which ImageLoader the row shows, so getView can release
	 * it when the row is reused.
	 */
	public class CameraCellView extends LinearLayout
	{
		public TextView nameText;
		public ImageView cameraImage;
		public ProgressBar loadingIndicator;
		public ImageButton shareButton, reloadButton;
		public ImageLoader camera;

		public CameraCellView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.camera_cell, this, true);
		}

		/**
		 * Finds the progress bar on first use and caches it.
		 */
		public ProgressBar getLoadingIndicator() {
			if (this.loadingIndicator == null) {
				this.loadingIndicator = findViewById(R.id.loadingIndicator);
			}
			return this.loadingIndicator;
		}
	}

	/**
	 * Row for a state or road name with an icon.
	 */
	public class SimpleCellView extends LinearLayout
	{
		public ImageView icon;
		public TextView text;

		public SimpleCellView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.simple_cell, this, true);
		}
	}
}
