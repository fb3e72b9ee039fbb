/*
 * Shows a grid of colour swatches in an alert dialog and reports the tapped colour. newInstance
 * stores the columns, shape, colours and current colour in the fragment arguments. onCreateDialog
 * reads them through init while colors is unset and builds one swatch per colour. A tap on a
 * swatch records the colour, calls the listener with it and the fragment's tag, and dismisses the
 * dialog. The listener is not in the arguments, so the caller sets it on the instance.
 */
package app.model.shapes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

/**
 * Lets the user pick one of a few colours, shown as swatches of the given shape in a grid. The
 * chosen colour goes to the listener, with the dialog's tag.
 */
public class ColorPickerDialog extends DialogFragment {

    public interface Listener {
        void onColorSelected(int color, String tag);
    }

    public static final String ARG_COLUMNS = "columns";
    public static final String ARG_SHAPE = "shape";
    public static final String ARG_COLORS = "colors";
    public static final String ARG_SELECTED = "selected";

    public Listener listener;
    public int columns;
    public Shape shape;
    public int[] colors;
    public int selectedColor;

    public static ColorPickerDialog newInstance(int columns, Shape shape, int[] colors, int selectedColor) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMNS, columns);
        args.putSerializable(ARG_SHAPE, shape);
        args.putIntArray(ARG_COLORS, colors);
        args.putInt(ARG_SELECTED, selectedColor);
        dialog.setArguments(args);
        return dialog;
    }

    /** Reads the arguments given to newInstance. */
    public void init() {
        Bundle args = getArguments();
        // Falls back to 4 columns only when the key is absent; newInstance always writes it.
        columns = args.getInt(ARG_COLUMNS, 4);
        shape = (Shape) args.getSerializable(ARG_SHAPE);
        colors = args.getIntArray(ARG_COLORS);
        selectedColor = args.getInt(ARG_SELECTED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // colors serves as the loaded mark, so the arguments are read once per instance.
        if (colors == null) {
            init();
        }
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels; at a density of 2.0 a swatch is 96 px
        // square with 16 px margins.
        int size = (int) (48 * density);
        int margin = (int) (8 * density);

        GridLayout grid = new GridLayout(getActivity());
        // A zero or negative count still gives one column.
        grid.setColumnCount(Math.max(1, columns));
        grid.setPadding(margin, margin, margin, margin);
        for (final int color : colors) {
            GradientDrawable swatch = new GradientDrawable();
            // Any shape other than CIRCLE, null included, is drawn as a rectangle.
            swatch.setShape(shape == Shape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            // The selected colour is ringed in grey, the others in a thin light line
            swatch.setStroke(color == selectedColor ? (int) (4 * density) : 1, color == selectedColor ? Color.DKGRAY : Color.LTGRAY);

            View view = new View(getActivity());
            view.setBackground(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked colour replaces selectedColor on this instance only; the
                    // arguments still hold the colour given to newInstance.
                    selectedColor = color;
                    if (listener != null) {
                        listener.onColorSelected(color, getTag());
                    }
                    // The dialog closes after the listener has run, so one tap picks one colour.
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(view, params);
        }

        // Only the grid is set, with no title or buttons.
        return new AlertDialog.Builder(getActivity())
                .setView(grid)
                .create();
    }
}
