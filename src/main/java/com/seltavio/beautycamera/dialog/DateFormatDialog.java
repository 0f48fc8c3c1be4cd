/*
 * Shows a list of format strings in a transparent dialog, checking the one at selectedIndex and
 * titling it with the label held by TransparentDialog. The strings are copied into a list at
 * construction, and the views are built in onCreate. A tap passes the dialog and the tapped
 * position to the given listener as its which argument.
 */
package com.seltavio.beautycamera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

import java.util.ArrayList;

public class DateFormatDialog
    extends TransparentDialog
{

    private ListView listView;
    private ArrayList<String> formats;
    private int selectedIndex;
    private DialogInterface.OnClickListener listener;

    public DateFormatDialog(Context context, String[] formats, int selectedIndex,
                            DialogInterface.OnClickListener onSelectListener) {
        super(context);

        // Convert array to ArrayList
        ArrayList<String> formatList = new ArrayList<String>();
        // formats must not be null, as the for-each loop would throw a NullPointerException; an
        // empty array gives an empty list.
        for (String format : formats) {
            formatList.add(format);
        }

        this.formats = formatList;
        this.selectedIndex = selectedIndex;
        this.listener = onSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView, so setupViews must follow it.
        setContentView(R.layout.date_format_dialog);
        setupViews();
    }

    private void setupViews() {
        setupTitle();
        setupList();
    }

    private void setupTitle() {
        TextView titleView = (TextView)findViewById(R.id.dialog_title);
        // The label is read once, when the dialog is first created, so setLabel must be called
        // before the dialog is shown; later calls do not change the title.
        titleView.setText(getLabel());
    }

    private void setupList() {
        listView = (ListView)findViewById(R.id.date_fomat_list);

        FormatAdapter adapter = new FormatAdapter(formats, getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The dialog is not dismissed and the check mark does not move here; the
                    // listener gets the position and decides what follows.
                    listener.onClick(DateFormatDialog.this, position);
                }
            }
        });

        // Moves the list to selectedIndex so the checked entry is in view when it opens.
        listView.setSelection(selectedIndex);
    }

    private class FormatAdapter
        extends BaseAdapter {


        private ArrayList<String> formats;
        private Context context;

        public FormatAdapter(ArrayList<String> list, Context context) {
            this.formats = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            if (formats != null) {
                return formats.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (formats != null) {
                return formats.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ItemHolder itemHolder;
            // A new row is inflated only when no recycled view is given. Its title and checkbox
            // are kept in an ItemHolder tag, so reuse skips the lookups.
            if (v == null) {
                RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.date_format_list_item, null);

                TextView titleView = (TextView) root.findViewById(R.id.list_item_title);
                CheckBox checkBox = (CheckBox) root.findViewById(R.id.list_item_checkbox);

                itemHolder = new ItemHolder();
                itemHolder.titleView = titleView;
                itemHolder.checkBox = checkBox;
                v = root;
                v.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) v.getTag();
            }

            String format = formats.get(position);

            itemHolder.titleView.setText(format);
            // Each bind resets the checkbox, so a recycled row never keeps the check of the row it
            // showed before.
            itemHolder.checkBox.setChecked(position == selectedIndex);

            return v;
        }

        private class ItemHolder {
            TextView titleView;
            CheckBox checkBox;
        }

    }


}
