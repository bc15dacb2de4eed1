package com.garralia.android.fvclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.garralia.android.fvclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Account field with a drop-down of earlier account names. showList opens it under the anchor
 * view; a picked row fills the field and is reported to the input listeners, and a row's delete
 * icon hands the row to the OnItemDeletedListener, which owns the list.
 */
public class SpinnerEditText extends DrawableEditText {
    public final List<InputListener> inputListeners = new ArrayList<>();
    private List list = new ArrayList();
    private View anchor;
    private OnItemDeletedListener onItemDeletedListener;
    private ListPopupWindow popup;
    private final ItemAdapter adapter = new ItemAdapter();

    public SpinnerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list is shown as it is, not copied, so changes made by the deletion listener show up.
     */
    public void setList(List list) {
        this.list = list;
        adapter.notifyDataSetChanged();
        // The drop-down icon stays visible while there is something to pick.
        setRightIconAlwaysVisible(!list.isEmpty());
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public void setOnItemDeletedListener(OnItemDeletedListener onItemDeletedListener) {
        this.onItemDeletedListener = onItemDeletedListener;
    }

    /**
     * The entered account name, trimmed.
     */
    public String getValue() {
        return getText() == null ? "" : getText().toString().trim();
    }

    /**
     * Opens the drop-down, or closes it when it is open. An empty list shows nothing.
     */
    public void showList() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        View anchorView = anchor != null ? anchor : this;
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(anchorView);
        popup.setWidth(anchorView.getWidth());
        popup.setModal(true);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            String value = String.valueOf(list.get(position));
            setText(value);
            setSelection(value.length());
            popup.dismiss();
            for (InputListener listener : new ArrayList<>(inputListeners)) {
                listener.onItemSelected(this, value);
            }
        });
        popup.show();
    }

    private void deleteItem(int position) {
        if (onItemDeletedListener != null) {
            onItemDeletedListener.onItemDeleted(String.valueOf(list.get(position)));
        }
        adapter.notifyDataSetChanged();
        setRightIconAlwaysVisible(!list.isEmpty());
        if (list.isEmpty() && popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Told when a row of the drop-down is picked.
     */
    public interface InputListener {
        void onItemSelected(SpinnerEditText view, String value);
    }

    /**
     * Told when the delete icon of a row is tapped; it removes the item from the list.
     */
    public interface OnItemDeletedListener {
        void onItemDeleted(String item);
    }

    private final class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_popup_window_spinner_eidt_text, parent, false);
            ((TextView) view.findViewById(R.id.textItem)).setText(String.valueOf(list.get(position)));
            view.findViewById(R.id.imageDelete).setOnClickListener(v -> deleteItem(position));
            return view;
        }
    }
}
