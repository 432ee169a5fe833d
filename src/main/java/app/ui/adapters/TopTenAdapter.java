/*
 * Shows a numbered, selectable list of FrequencyItem entries in a RecyclerView, each with its
 * label and a value rounded up to three decimals. The Context is used as an optional
 * OnFrequencySelectedListener. When it implements the interface, taps record selectedPosition and
 * report the tapped item, and bindItem colours the selected card. The one-time button in the row
 * layout is always hidden here.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import eu.soldenix.vibcloud_pro.R;
import app.model.FrequencyItem;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class TopTenAdapter extends RecyclerView.Adapter
{
    public ArrayList items;
    public Context context = null;
    public int layoutRes = R.layout.top10_list_item_row;
    public OnFrequencySelectedListener listener = null;
    public int selectedPosition = -1;

    public TopTenAdapter(ArrayList items, Context context)
    {
        this.items = items;
        this.context = context;

        try
        {
            // A Context that does not implement the interface makes this cast throw
            // ClassCastException. The exception is swallowed and listener stays null, so rows get
            // no click handler and keep the layout's own background.
            listener = (OnFrequencySelectedListener) context;
        }
        catch (Exception ob)
        {
            //don't stress about it! not necessary
        }
    }


    public static class TopTenViewHolder extends RecyclerView.ViewHolder
    {
        public TextView frequencyText = null;
        public TextView amplitudeText = null;
        public View alarmView = null;
        public TextView numberText = null;
        public CardView cardItem = null;
        public ImageButton setOneTimeButton = null;

        public TopTenViewHolder(View listItemView)
        {
            super(listItemView);

            frequencyText = listItemView.findViewById(R.id.tvFrequency);
            amplitudeText = listItemView.findViewById(R.id.tvAmplitude);
            alarmView = listItemView.findViewById(R.id.vAlarm);
            numberText = listItemView.findViewById(R.id.tvNumber);
            cardItem = listItemView.findViewById(R.id.cardItem);
            setOneTimeButton = listItemView.findViewById(R.id.btnSetOneTimeFrequency);
        }
    }

    @Override
    public TopTenViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);

        return new TopTenViewHolder(listItem);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((TopTenViewHolder) holder, position);
    }

    public void bindItem(TopTenViewHolder viewHolder, final int position)
    {
        // The row layout includes the one-time button that FrequencyListAdapter uses, so it is
        // hidden on every bind.
        viewHolder.setOneTimeButton.setVisibility(View.GONE);
        viewHolder.numberText.setText(String.valueOf(position + 1));
        viewHolder.frequencyText.setText(((FrequencyItem)items.get(position)).getLabel());

        viewHolder.amplitudeText.setText(formatValue(((FrequencyItem)items.get(position)).getValue()));

        if (listener != null)
        {
            if (viewHolder.cardItem != null)
            {
                viewHolder.cardItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Read at click time so the index stays correct after items above it move.
                        // NO_POSITION means the holder has no current adapter position, and the
                        // tap is ignored.
                        int clickedPosition = viewHolder.getBindingAdapterPosition();
                        if (clickedPosition == RecyclerView.NO_POSITION)
                        {
                            return;
                        }
                        // Only the field changes here; the highlight is applied in bindItem, so it
                        // appears when rows are bound again.
                        selectedPosition = clickedPosition;

                        listener.onFrequencySelected((FrequencyItem) items.get(selectedPosition));
                    }
                });
            }

            // Both branches run so recycled cards never keep a stale colour: blue_100 for the
            // selected row and grey_50 otherwise. -1 matches no row.
            if (selectedPosition == viewHolder.getBindingAdapterPosition())
            {
                viewHolder.cardItem.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.blue_100));
            }
            else
            {
                viewHolder.cardItem.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.grey_50));
            }
        }
    }

    /**
     * '#' digits drop trailing zeros and CEILING rounds toward positive infinity. For example,
     * 2.0001 becomes "2.001", 1.5 stays "1.5" and -2.0009 becomes "-2".
     */
    public final String formatValue(double value)
    {
        DecimalFormat format = new DecimalFormat("#.###");
        format.setRoundingMode(RoundingMode.CEILING);

        return format.format(value);
    }

    public interface OnFrequencySelectedListener
    {
        void onFrequencySelected(FrequencyItem selectedItem);
    }
}
