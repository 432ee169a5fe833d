/*
 * Feeds a Spinner from its own list of SpinnerItem entries, each holding a caller-chosen id, a
 * display label and an optional data object. getCount, getItem and getItemId all read entries
 * rather than the ArrayAdapter's internal storage. Both the closed view and the drop-down view
 * show the label in the same layout. With includeEmpty, the list starts with a blank entry whose
 * id is 0.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.soldenix.vibcloud_pro.R;

import java.util.ArrayList;

public class SpinnerItemAdapter extends ArrayAdapter<SpinnerItemAdapter.SpinnerItem>
{

    /**
     * The only store the overridden accessors read; entries appear in the order they are added.
     */
    public ArrayList<SpinnerItem> entries= new ArrayList<>();
    public LayoutInflater inflater;

    public SpinnerItemAdapter(Context context)
    {
        super(context,R.layout.standard_text_spinner_item);
        initInflater(context,false);
    }

    public SpinnerItemAdapter(Context context, boolean includeEmpty)
    {
        super(context,R.layout.standard_text_spinner_item);
        initInflater(context,includeEmpty);
    }

    public void addEntry(int itemId, String label)
    {
        // Same as addEntryWithData with no attached data.
        addEntryWithData(itemId,label,null);
    }

    public void addEntryWithData(int itemId, String label, Object data)
    {
        //add new entry
        SpinnerItem newEntry = new SpinnerItem();
        newEntry.itemId = itemId;
        newEntry.label = label;
        newEntry.data = data;

        entries.add(newEntry);
    }

    @Override
    public SpinnerItem getItem(int position)
    {
        return entries.get(position);
    }

    /**
     * Called from both constructors before any caller entries exist, so the optional blank entry
     * always sits at position 0.
     */
    public final void initInflater(Context context, boolean includeEmpty)
    {
        //setup inflater, just in case custom view is used
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //add empty entry
        if (includeEmpty)
        {
            SpinnerItem newEntry = new SpinnerItem();
            newEntry.itemId = 0;
            newEntry.label = "";

            entries.add(newEntry);
        }
    }

    @Override
    public int getCount()
    {
        return entries.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is, and only its label text is replaced.
        View row = convertView;

        if (row == null)
        {
            row = inflater.inflate(R.layout.standard_text_spinner_item, parent, false);
        }

        SpinnerItem entry = entries.get(position);
        TextView descriptionView = row.findViewById(R.id.tvDescription);
        descriptionView.setText(entry.label);

        return row;
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the entry's own id rather than its index, so Spinner.getSelectedItemId yields
        // the caller's id, e.g. 0 for the blank entry.
        return entries.get(position).itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        if (row == null)
        {
            row = inflater.inflate(R.layout.standard_text_spinner_item, parent, false);
        }

        SpinnerItem entry = entries.get(position);
        TextView descriptionView = row.findViewById(R.id.tvDescription);
        descriptionView.setText(entry.label);

        return row;
    }

    //--------------------
    // A single entry
    //--------------------

    public static class SpinnerItem
    {
        public int itemId;
        public String label;
        public Object data = null;
    }
}
