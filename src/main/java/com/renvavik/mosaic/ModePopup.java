/*
 * Wraps a ListPopupWindow that shows items as a one-line text list anchored to a view. Selecting a
 * row reports its index and closes the popup. setItems and setListener configure the window and
 * should run before show. Each call replaces the previous adapter or click handler.
 */
package com.renvavik.mosaic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

public class ModePopup {

    public interface Listener {
        void onItemSelected(int index);
    }

    public static class Item {
        private final String title;

        public Item(Drawable icon, String title) {
            this.title = title;
        }

        /**
         * simple_list_item_1 rows show toString(), so the title is the row text.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    private final Context context;
    private final ListPopupWindow popup;

    public ModePopup(Context context) {
        this.context = context;
        popup = new ListPopupWindow(context);
    }

    public void setItems(List<Item> items) {
        popup.setAdapter(new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, items));
    }

    public void setListener(final Listener listener) {
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is the position in the list last given to setItems. The listener runs
                // before the popup closes.
                listener.onItemSelected(position);
                popup.dismiss();
            }
        });
    }

    public void show(View anchor) {
        popup.setAnchorView(anchor);
        popup.show();
    }
}
