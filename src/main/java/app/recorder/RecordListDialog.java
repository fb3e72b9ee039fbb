/*
 * Dialog listing the saved recordings of the current RecorderFragment instance and passing taps
 * and long presses to a RecordActionListener. A tap asks the listener to select that record. A
 * long press first asks for confirmation, then asks the listener to delete it. After each action
 * the list is refreshed, and the listener's boolean result decides whether the dialog closes.
 */
package app.recorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bridemex.radars_uk_free.R;

import app.ui.dialog.AlertParams;
import app.ui.dialog.CustomAlertDialog;

public class RecordListDialog extends DialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    public ListView listView;
    public RecordAdapter adapter;

    /**
     * Must be set before the dialog is shown for actions to reach the recorder; while it is null a
     * tap only closes the dialog and long presses are not consumed.
     */
    public RecordActionListener listener;

    public interface RecordActionListener
    {
        public static final int ACTION_SELECT = 1;
        public static final int ACTION_DELETE = 2;

        /**
         * The position is both the list row and the index into the recorder's records list;
         * returning true closes the dialog.
         */
        boolean onRecordAction(RecordListDialog dialog, int position, int action);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.recorder_list_dialog, null, false);
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter = new RecordAdapter());

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.load_record));
        AlertParams params = builder.params;
        params.viewRes = 0;
        params.view = view;

        return new CustomAlertDialog(builder);
    }

    /**
     * Reads RecorderFragment.instance.records on every call instead of keeping a copy, so rows
     * follow additions and removals once notifyDataSetChanged runs; the static instance must
     * therefore be set.
     */
    public class RecordAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return RecorderFragment.instance.records.size();
        }

        @Override
        public Object getItem(int i)
        {
            return RecorderFragment.instance.records.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A row is inflated only when no recycled view is offered; otherwise the old row is
            // reused and only its text is replaced.
            if (view == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.record_cell, viewGroup, false);
            }

            Record item = RecorderFragment.instance.records.get(i);

            TextView textView = view.findViewById(R.id.text);
            textView.setText(Record.formatTitle(item.name, item.date));
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        boolean shouldDismiss = true;
        if (listener != null)
        {
            shouldDismiss = listener.onRecordAction(this, position, RecordActionListener.ACTION_SELECT);
            adapter.notifyDataSetChanged();
        }
        if (shouldDismiss)
        {
            dismiss();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id)
    {
        if (listener != null)
        {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.delete_trip_q);
            // Button id -1 is the positive button and -2 the negative one, matching
            // DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; cancel has no listener, so it
            // only closes the confirmation.
            builder.setButton(-1, R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    boolean shouldDismiss = listener.onRecordAction(RecordListDialog.this, position, RecordActionListener.ACTION_DELETE);
                    adapter.notifyDataSetChanged();
                    if (shouldDismiss)
                    {
                        dismiss();
                    }
                }
            });
            builder.setButton(-2, R.string.cancel, null);
            builder.showNow();

            // Returning true consumes the long press, so the same touch is not also delivered as a
            // tap.
            return true;
        }

        return false;
    }
}
