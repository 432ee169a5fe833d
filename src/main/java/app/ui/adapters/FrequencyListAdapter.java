/*
 * Shows a numbered list of frequency/amplitude pairs in a RecyclerView, one card per Map.Entry
 * whose Float key is printed as a frequency and whose Float value is printed with unitLabel. The
 * hosting Context doubles as an optional FrequencyListener. When it implements the interface,
 * bindItem sends card taps to onRowClick and one-time button taps to onAlarmClick, and colours the
 * card at selectedPosition. selectedPosition is shared between the click handlers and binding, and
 * clearSelection resets it and redraws every row.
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
import eu.soldenix.vibcloud_pro.services.vibration_analysis.FrequencyUnits;
import app.model.FrequencySource;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Elements of entries are read with unchecked casts to Map.Entry<Float, Float>, so any other
 * element type fails with ClassCastException at bind time.
 */
public class FrequencyListAdapter extends RecyclerView.Adapter
{
    public List entries;
    public final int layoutRes;
    public final Context context;
    public final String unitLabel; //text to indicate value as amplitude/acceleration etc. "63.59 'unitLabel'"
    public final int decimalPlaces;
    public final byte unitCode;
    public final Double threshold;
    public FrequencyListener listener = null;
    /**
     * -1 means no row is selected, because no row index matches it.
     */
    public int selectedPosition = -1;


    public FrequencySource source;

    public FrequencyListAdapter(List entries, String unitlabel, FrequencySource source, int decimalPlaces, Context context, byte unitCode, Double threshold)
    {
        this.entries = entries;
        this.unitLabel = unitlabel;
        this.source = source;
        this.decimalPlaces = decimalPlaces;
        this.context = context;
        this.layoutRes = R.layout.top10_list_item_row;

        this.unitCode = unitCode;
        this.threshold = threshold;

        try
        {
            // A Context that does not implement FrequencyListener throws ClassCastException here.
            // The exception is swallowed and listener stays null, which turns off click handling
            // and selection colours in bindItem.
            listener = (FrequencyListener) context;
        }
        catch (Exception ob)
        {
            //don't stress about it! not necessary
        }
    }


    public static class FrequencyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView frequencyText = null;
        public TextView amplitudeText = null;
        public View alarmView = null;
        public TextView numberText = null;
        public CardView cardItem = null;
        public ImageButton setOneTimeButton = null;

        public FrequencyViewHolder(View listItemView)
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
    public FrequencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new FrequencyViewHolder(listItem);
    }

    @Override
    public int getItemCount()
    {
        return entries.size();
    }

    /**
     * notifyDataSetChanged rebinds all rows, so the previously highlighted card returns to the
     * unselected colour.
     */
    public void clearSelection()
    {
        selectedPosition = -1;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((FrequencyViewHolder) holder, position);
    }

    public void bindItem(FrequencyViewHolder viewHolder, final int position)
    {
        viewHolder.numberText.setText(String.valueOf(position + 1));
        // %.2f rounds to two decimals using the default locale's separator, e.g. a key of 63.587
        // shows as "63.59" (or "63,59" in a comma locale), followed by the unit text for unitCode.
        viewHolder.frequencyText.setText(String.format(Locale.getDefault(), "%.2f %s", ((Map.Entry<Float, Float>)entries.get(position)).getKey(), FrequencyUnits.frequencyUnitToString(this.unitCode)));
        viewHolder.amplitudeText.setText(String.format(Locale.getDefault(), "%s %s", formatValue(((Map.Entry<Float, Float>)entries.get(position)).getValue().floatValue()), unitLabel));

        if (listener != null)
        {
            if (viewHolder.cardItem != null)
            {
                viewHolder.cardItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The position is read at click time rather than captured at bind time, so
                        // it stays correct after items above it are inserted or removed.
                        // NO_POSITION means the holder has no current position, and the tap is
                        // ignored.
                        int clickedPosition = viewHolder.getAdapterPosition();
                        if (clickedPosition == RecyclerView.NO_POSITION)
                        {
                            return;
                        }
                        selectedPosition = clickedPosition;

                        // Only selectedPosition changes here; its highlight colour is applied in
                        // bindItem, so it shows once the row is bound again.
                        listener.onRowClick((Map.Entry<Float, Float>)entries.get(selectedPosition));
                    }
                });
            }

            // Both branches run so a recycled holder never keeps an old highlight: blue_100 marks
            // the selected card and grey_50 every other card.
            if (selectedPosition == viewHolder.getAdapterPosition())
            {
                viewHolder.cardItem.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.blue_100));
            }
            else
            {
                viewHolder.cardItem.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.grey_50));
            }

            viewHolder.setOneTimeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    listener.onAlarmClick((Map.Entry<Float, Float>)entries.get(position));
                }
            });
        }
    }

    /**
     * Both patterns use '#' digits, so trailing zeros are dropped, and CEILING rounds toward
     * positive infinity. For example, 0.12341 gives "0.1235" when decimalPlaces is 2 and "0.124"
     * for any other value, while -0.12341 gives "-0.123" with three places.
     */
    private String formatValue(double value)
    {
        DecimalFormat format3Places = new DecimalFormat("#.###");
        DecimalFormat format4Places = new DecimalFormat("#.####");

        format3Places.setRoundingMode(RoundingMode.CEILING);
        format4Places.setRoundingMode(RoundingMode.CEILING);

        if (this.decimalPlaces == 2)
        {
            return format4Places.format(value);
        }
        else
        {
            return format3Places.format(value);
        }
    }


    public interface FrequencyListener
    {
        void onRowClick(Map.Entry<Float, Float> frequency);
        void onAlarmClick(Map.Entry<Float, Float> frequency);
    }


}
