/*
 * Lists route parameters as cards in a RecyclerView, each showing a description, a type icon and
 * the date its value was collected. The constructor copies the caller's list and casts the Context
 * to OnParameterClickListener, so the hosting activity must implement it. onBindViewHolder fills
 * the card through ParameterViewHolder.bindItem, attaches a click handler that records
 * selectedPosition and reports the index, and colours the selected card. Parameter types 1 to 8
 * choose both the icon and which collected-on date is read.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.ArrayList;
import java.util.Date;

import app.util.DateUtils;

public class ParameterListAdapter extends RecyclerView.Adapter
{
    public ArrayList items;
    public LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before anything is tapped.
     */
    public int selectedPosition = 0;
    public Context context;
    public OnParameterClickListener listener;

    public ParameterListAdapter(Context context, ArrayList items)
    {
        this.items = items;
        // Only the list is copied; the RouteStructureParamListItem objects are still shared with
        // the caller, so changes to them show up here.
        this.items = new ArrayList(this.items); //to prevent aliasing
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = (OnParameterClickListener) this.context;  //this will trigger a classCast exception if the calling activity doesn't implement the interface
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns the item's parameter type as the view type. onCreateViewHolder ignores it and
        // inflates the same layout for every row.
        return ((RouteStructureParamListItem)items.get(position)).getParameterType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(R.layout.parameter_list_item, null);
        return new ParameterViewHolder(context, itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((ParameterViewHolder) holder).bindItem((RouteStructureParamListItem) items.get(position), position);
        final ParameterViewHolder parameterHolder = (ParameterViewHolder) holder;  //final must be declared below...argh!
        // Captured at bind time, so onParameterClick receives the row's index as it stood when
        // this card was bound.
        final int clickedPosition = holder.getAdapterPosition();  //items will not 'move' between this point and the 'setOnClickListener' method block

        //add listener to individual viewHolders cardview instances
        ParameterViewHolder.getCardView(parameterHolder).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only selectedPosition changes here, as it also does in setSelectedPosition. In
                // both cases the colour change below appears only when rows are next bound.
                selectedPosition = clickedPosition;
                listener.onParameterClick(clickedPosition);
            }
        });

        // Both branches run so a recycled card never keeps a stale colour: grey_300 marks the
        // selected row and grey_100 the rest.
        if (position == selectedPosition)
        {
            ParameterViewHolder.getCardView(parameterHolder).setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.grey_300));
        }
        else
        {
            ParameterViewHolder.getCardView(parameterHolder).setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.grey_100));
        }
    }

    public interface OnParameterClickListener
    {
        void onParameterClick(int position);
    }

    /**
     * Holds the card's views plus the Context used to resolve tint colours. bindItem is the entry
     * point and ends by calling bindDate.
     */
    static public class ParameterViewHolder extends RecyclerView.ViewHolder
    {
        public CardView cardView;
        public ImageView typeImage;
        public TextView nameText;
        public TextView dateText;
        public Context context;

        public ParameterViewHolder(Context context, View itemView)
        {
            super(itemView);

            this.cardView = itemView.findViewById(R.id.parameterCard);
            this.typeImage = itemView.findViewById(R.id.imgParamType);
            this.nameText = itemView.findViewById(R.id.tvParameterDescription);
            this.dateText = itemView.findViewById(R.id.tvDateCollected);
            this.context = context;
        }

        public static CardView getCardView(ParameterViewHolder viewHolder)
        {
            return viewHolder.cardView;
        }

        /**
         * For types 1 to 8 the switch picks the icon and the matching collected-on getter; for
         * example, type 5 shows the vibration icon and reads getVibCollectedOn. Any other type
         * leaves date null, so the row reads "Not collected." and tints whatever icon the image
         * view already holds. A found date is shown as day, short month name and four-digit year.
         */
        public final void bindDate(RouteStructureParamListItem listItem)
        {
            Date date = null;

            switch (listItem.getParameterType())
            {
                case 1:
                    typeImage.setImageResource(R.drawable.ic_param_text);
                    date = listItem.getTextCollectedOn();
                    break;

                case 2:
                    typeImage.setImageResource(R.drawable.ic_param_numeric);
                    date = listItem.getNumericCollectedOn();
                    break;

                case 3:
                    typeImage.setImageResource(R.drawable.ic_param_datetime);
                    date = listItem.getDateTimeCollectedOn();
                    break;

                case 4:
                    typeImage.setImageResource(R.drawable.ic_param_gps);
                    date = listItem.getGpsCollectedOn();
                    break;

                case 5:
                    typeImage.setImageResource(R.drawable.ic_param_vibration);
                    date = listItem.getVibCollectedOn();
                    break;

                case 6:
                    typeImage.setImageResource(R.drawable.ic_param_image);
                    date = listItem.getImageCollectedOn();
                    break;

                case 7:
                    typeImage.setImageResource(R.drawable.ic_param_response);
                    date = listItem.getResponseCollectedOn();
                    break;

                case 8:
                    typeImage.setImageResource(R.drawable.ic_param_signature);
                    date = listItem.getSignatureCollectedOn();
                    break;
            }

            if (date != null)
            {
                dateText.setText(DateUtils.formatDateWithPattern(date, "dd-MMM-yyyy"));
                // The tint goes on the drawable that setImageResource has just set, so the icon
                // must be set before tinting. green_A700 marks a collected value and grey_900 one
                // that is not collected.
                androidx.core.graphics.drawable.DrawableCompat.setTint(typeImage.getDrawable(), androidx.core.content.ContextCompat.getColor(context, R.color.green_A700));
            }
            else
            {
                dateText.setText("Not collected.");
                androidx.core.graphics.drawable.DrawableCompat.setTint(typeImage.getDrawable(), androidx.core.content.ContextCompat.getColor(context, R.color.grey_900));
            }
        }

        /**
         * Sets the description and icon; bindDate then sets the icon again from the same type and
         * adds the date text and tint.
         */
        public void bindItem(RouteStructureParamListItem listItem, int position)
        {
            nameText.setText(listItem.getDescription());

            switch (listItem.getParameterType())
            {
                case 1:
                    typeImage.setImageResource(R.drawable.ic_param_text);
                    break;

                case 2:
                    typeImage.setImageResource(R.drawable.ic_param_numeric);
                    break;

                case 3:
                    typeImage.setImageResource(R.drawable.ic_param_datetime);
                    break;

                case 4:
                    typeImage.setImageResource(R.drawable.ic_param_gps);
                    break;

                case 5:
                    typeImage.setImageResource(R.drawable.ic_param_vibration);
                    break;

                case 6:
                    typeImage.setImageResource(R.drawable.ic_param_image);
                    break;

                case 7:
                    typeImage.setImageResource(R.drawable.ic_param_response);
                    break;

                case 8:
                    typeImage.setImageResource(R.drawable.ic_param_signature);
                    break;
            }

            bindDate(listItem);
        }
    }

    /**
     * No notify method is called, so the highlight moves only when rows are next bound.
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }
}
