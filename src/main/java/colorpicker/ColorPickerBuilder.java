/*
 * Builds and shows a dialog holding a grid of color swatches, one for each color string in the
 * list. Each setter stores one option and returns the builder for chaining. show() reads all
 * options when it is called, so the setters must run before it. show() uses colors and listener
 * without null checks, so both must be set. A tap reports the swatch's position and parsed color,
 * then closes the dialog. Every dismissal, including the one after a tap, calls onDialogDismissed.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPickerBuilder {

    public interface Listener {
        void onColorSelected(int position, int color);

        void onDialogDismissed();
    }

    private final Context context;
    private ArrayList<String> colors;
    /**
     * Compared with each swatch's parsed ARGB int, so it must include alpha. For example,
     * "#F44336" parses to 0xFFF44336, and 0x00F44336 would not mark that swatch.
     */
    private int selectedColor;
    private int columns;
    private boolean drawDividers;
    private Listener listener;

    public ColorPickerBuilder(Context context) {
        this.context = context;
    }

    public ColorPickerBuilder setColors(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPickerBuilder setSelectedColor(int color) {
        selectedColor = color;
        return this;
    }

    public ColorPickerBuilder setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ColorPickerBuilder setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerBuilder setDrawDividers(boolean drawDividers) {
        this.drawDividers = drawDividers;
        return this;
    }

    public void show() {
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        // The gray grid background shows through the 2 px gaps between swatches and acts as the
        // divider lines.
        if (drawDividers) {
            grid.setBackgroundColor(Color.GRAY);
            grid.setHorizontalSpacing(2);
            grid.setVerticalSpacing(2);
        }
        // Resource 0 is never inflated, because getView below builds every cell itself instead of
        // calling the super method.
        grid.setAdapter(new ArrayAdapter<String>(context, 0, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // every entry must be a "#RRGGBB", "#AARRGGBB" or named color.
                int color = Color.parseColor(getItem(position));
                // A new TextView is built for each call and convertView is not reused; the check
                // mark is the only text.
                TextView swatch = new TextView(context);
                swatch.setBackgroundColor(color);
                swatch.setHeight(120);
                swatch.setTextColor(Color.GRAY);
                swatch.setText(color == selectedColor ? "\u2713" : "");
                return swatch;
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(grid)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, whether by back, an outside tap or the dismiss
                        // after a selection.
                        listener.onDialogDismissed();
                    }
                })
                .create();
        // Attached after create() because the click handler needs the final dialog reference in
        // order to close it.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener hears onColorSelected first, and onDialogDismissed follows from the
                // dismiss call.
                listener.onColorSelected(position, Color.parseColor(colors.get(position)));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
