/*
 * Backs a list view with Text items: each row shows the item's value, coloured by whether it is
 * selected, plus a checkbox button. Rows are inflated once and then reused, with a ViewHolder kept
 * in the row's tag. Tapping the checkbox does not change the Text. It broadcasts the toggled state
 * and row position under Constants.BROADCAST_ACTION_SELECTION_STATUS_CHANGED, so the receiver must
 * update the item and refresh the list. A null or empty item list shows no rows.
 */
package com.belrorio.textsplitter.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrorio.textsplitter.R;
import com.belrorio.textsplitter.model.Text;
import com.belrorio.textsplitter.util.Constants;
import com.belrorio.textsplitter.util.ThemeHelper;

import java.util.List;

public class ListTextsAdapter extends BaseAdapter {
    public static final String TAG = "ListTextsAdapter";
    private LayoutInflater mInflater;
    private List<Text> mItems;
    private Context mContext;
    private Resources res;

    /**
     * Caches the two child views of a row so that recycled rows skip the findViewById lookups.
     */
    final class ViewHolder {
        TextView tText;
        ImageButton bSelected;
    }

    public ListTextsAdapter(Context context, List<Text> items) {
        this.setItems(items);
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        res = context.getResources();
    }
    @Override
    public int getCount() {
        // Null and empty lists both give zero rows, so the list never calls getItem or getView for
        // this adapter in that state.
        if (this.getItems() == null || this.getItems().isEmpty()) {
            return 0;
        }
        return this.getItems().size();
    }

    @Override
    public Text getItem(int position) {
        // Returns null only when there are no items; with items, a position outside the list makes
        // List.get throw.
        if (this.getItems() == null || this.getItems().isEmpty()) {
            return null;
        }
        return this.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the position when there are no items; otherwise the row id is the Text's
        // own id, not its index.
        if (this.getItems() == null || this.getItems().isEmpty()) {
            return position;
        }
        return this.getItems().get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListTextsAdapter.ViewHolder holder;
        // A new row is inflated with attachToRoot false because the list view attaches it itself,
        // and its holder is stored in the tag for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_text, parent, false);
            holder = new ViewHolder();
            holder.tText = convertView.findViewById(R.id.tText);
            holder.bSelected = convertView.findViewById(R.id.bSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Text item = getItem(position);
        if (item != null) {
            holder.tText.setText(item.getValue());
            // Accent colour when selected, black otherwise; the colour comes back as 0 if
            // resolving the resource fails.
            holder.tText.setTextColor(ThemeHelper.getTextColor(mContext, item.isSelected(), R.color.colorAccent, R.color.black));

            // Selected
            holder.bSelected.setOnClickListener(new ChangeSelectedStatusListener(item, position));
            // A fresh listener is set on every bind so that a recycled row reports its current
            // item and position, not those of the row it used to show. The checkbox icon is looked
            // up by drawable name in mipmap.
            holder.bSelected.setImageResource(ThemeHelper.getImageResource(mContext, item.isSelected(), "ic_check_box_black_24dp", "ic_check_box_outline_blank_black_24dp"));
            // Keeps the button from taking focus, so the list row itself can still receive item
            // clicks.
            holder.bSelected.setFocusable(false);
        }

        return convertView;
    }

    public List<Text> getItems() {
        return mItems;
    }

    public void setItems(List<Text> mItems) {
        this.mItems = mItems;
    }

    /**
     * Captures the item and position at bind time; the values become stale if the list changes
     * before the tap.
     */
    private final class ChangeSelectedStatusListener implements View.OnClickListener {
        private final Text text;
        private final int position;

        private ChangeSelectedStatusListener(Text text, int position) {
            this.text = text;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.bSelected) {
                // Sends the negation of the current state, e.g. an unselected item broadcasts
                // SELECTED=true, while the Text itself stays unchanged until a receiver applies
                // it.
                boolean selected = !text.isSelected();
                Intent intent = new Intent();
                intent.setAction(Constants.BROADCAST_ACTION_SELECTION_STATUS_CHANGED);
                intent.putExtra("SELECTED", selected);
                intent.putExtra("POSITION", position);
                mContext.sendBroadcast(intent);
            }
        }
    }
}
