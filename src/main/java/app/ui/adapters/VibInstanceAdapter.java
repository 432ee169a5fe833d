package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.VibValueInstancesItem;

import java.util.ArrayList;

import app.util.DateUtils;

/**
 * Shows collected instances plus an optional placeholder that acts as the repeat button. getView
 * shows only order numbers, while the drop-down shows dates or the button.
 */
public class VibInstanceAdapter extends ArrayAdapter
{
    public LayoutInflater inflater;
    public ArrayList<VibValueInstancesItem> items = new ArrayList<VibValueInstancesItem>();
    public OnRepeatClickListener listener;


    public VibInstanceAdapter(Context context, ArrayList entries)
    {
        // The superclass gets the same list. The rows themselves are always read from items.
        super(context, R.layout.response_list_item_row, entries);

        //setup inflater, just in case custom view is used
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = (OnRepeatClickListener) context;  //will throw a runtime error if it doesn't implement the IF required
        setItems(entries);
    }

    /**
     * Reads items, so the placeholder added in setItems is returned like any other entry.
     */
    public VibValueInstancesItem getItem(int position)
    {
        return items.get(position);
    }

    public void setItems(ArrayList entries)
    {
        // No copy is made, so the placeholder is appended to the caller's own list. Calling this
        // twice with the same short list adds a second placeholder.
        items = entries;

        if (items.size() < 5)  //if the number of items is less than 5, then the "Repeat Reading" button should be added
        {
            //create an item to represent the repeat button and add it to the ArrayList
            VibValueInstancesItem item = new VibValueInstancesItem(1, 0, 0, 0, null);  //type is 1 which is used to show the repeat button
            items.add(item);
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        if (row == null)
        {
            row = inflater.inflate(R.layout.vib_instance_list_item_row, parent, false);
        }

        ViewGroup cardItemView = row.findViewById(R.id.cardItem);
        ViewGroup cardButtonView = row.findViewById(R.id.cardButton);
        TextView orderNumberText = row.findViewById(R.id.tvOrderNumber);
        TextView dateText = row.findViewById(R.id.tvDateCollected);
        TextView timeText = row.findViewById(R.id.tvTimeCollected);
        View datesLayoutView = row.findViewById(R.id.llDates);

        VibValueInstancesItem item = items.get(position);

        // Status 0 is a real reading. Any other status is drawn as the repeat button.
        if (item.getInstanceStatus() == 0)
        {
            cardItemView.setVisibility(View.VISIBLE);
            cardButtonView.setVisibility(View.GONE);
            datesLayoutView.setVisibility(View.VISIBLE);

            // 1-based, so the first reading shows "1".
            orderNumberText.setText(String.valueOf(position + 1));

            if (item.getCollectedOn() != null)
            {
                dateText.setText(DateUtils.formatDateWithPattern(item.getCollectedOn(), "dd-MMM-yyyy"));
                timeText.setText(DateUtils.formatDateWithPattern(item.getCollectedOn(), "HH:mm:ss"));
                timeText.setVisibility(View.VISIBLE);
            }
            else
            {
                dateText.setText(R.string.not_collected);
                timeText.setVisibility(View.GONE);
            }
        }
        else  //item is the repeat placeholder, use this entry to show the 'repeat' button
        {
            cardItemView.setVisibility(View.GONE);
            cardButtonView.setVisibility(View.VISIBLE);

            cardButtonView.setOnClickListener(new View.OnClickListener()
            {
                //this is the type 1 item
                @Override
                public void onClick(View view)
                {
                    // Passes the placeholder's position and the placeholder item itself.
                    VibInstanceAdapter.this.listener.onRepeatClick(position, item);

                }
            });
        }

        //hide repeat button when list full
        if (this.items.size() > 5)
        {
            // More than five entries only happen when over five were passed in, and in that case
            // setItems added no placeholder.
            cardButtonView.setVisibility(View.GONE);
        }

        return row;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is simply the position, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        if (row == null)
        {
            row = inflater.inflate(R.layout.vib_instance_list_item_row, parent, false);
        }

        ViewGroup topLayoutView = row.findViewById(R.id.cardItem);
        ViewGroup cardButtonView = row.findViewById(R.id.cardButton);
        TextView orderNumberView = row.findViewById(R.id.tvOrderNumber);
        TextView dateView = row.findViewById(R.id.tvDateCollected);
        TextView timeView = row.findViewById(R.id.tvTimeCollected);

        VibValueInstancesItem item = items.get(position);
        View layoutView = row.findViewById(R.id.llDates);;

        // The closed spinner view never shows the button or the date and time.
        cardButtonView.setVisibility(View.GONE);

        if (item.getInstanceStatus() == 0)
        {
            layoutView.setVisibility(View.GONE);
            topLayoutView.setVisibility(View.VISIBLE);

            dateView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);

            // With two collected readings followed by the placeholder, position 0 shows "1+" and
            // position 1 shows "2", because a placeholder does not count as a further reading.
            String showMoreString = String.valueOf(position + 1);

            //check to see if a '+' should be placed after the first instance order
            //the condition should be true for the first instance when there are more than one instances

            if (position < this.items.size() - 1)  //can't be the last item
            {
                //status 1 marks the repeat placeholder
                if (this.items.get(position + 1).getInstanceStatus() != 1 && this.items.get(position + 1).getCollectedOn() != null)
                {
                    showMoreString += "+";
                }
            }

            orderNumberView.setText(showMoreString);
        }

        cardButtonView.setVisibility(View.GONE);
        return (row);
    }

    static public interface OnRepeatClickListener
    {
        void onRepeatClick(int position, VibValueInstancesItem item);
    }
}
