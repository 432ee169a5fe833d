/*
 * Shows response choices as selectable cards in a RecyclerView and reports taps to a fragment. The
 * fragment passed to the constructor is cast to OnResponseClickListener. bindResponse sets the
 * description, attaches the click handler and colours the card at selectedPosition, which callers
 * can also set through setSelectedPosition.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.ResponseListItem;

import java.util.ArrayList;

public class ResponseListAdapter extends RecyclerView.Adapter
{
    public ArrayList items = new ArrayList();
    public Context context;
    public OnResponseClickListener listener;
    public int selectedPosition = -1;

    public ResponseListAdapter(Context context, Fragment fragment, ArrayList items)
    {
        this.items = items;
        this.context = context;
        // Throws ClassCastException when the fragment does not implement OnResponseClickListener.
        this.listener = (OnResponseClickListener)fragment;
    }

    public static class ResponseViewHolder extends RecyclerView.ViewHolder
    {
        public TextView descriptionText;
        public CardView cardView;

        public ResponseViewHolder(View listItem)
        {
            super(listItem);
            cardView = listItem.findViewById(R.id.cardResponseItem);
            descriptionText = listItem.findViewById(R.id.tvResponseDescription);
        }
    }

    @Override
    public ResponseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.response_list_item_row, parent, false);
        return new ResponseViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ResponseViewHolder responseViewHolder = (ResponseViewHolder) holder;
        bindResponse(responseViewHolder, position);
    }

    public void bindResponse(ResponseViewHolder viewHolder, final int position)
    {
        ResponseListItem item = (ResponseListItem) items.get(position);
        viewHolder.descriptionText.setText(item.getResponseDescription());
        // Captured at bind time, when it normally equals position. It is the index the click
        // reports and the one compared against selectedPosition.
        final int adapterPosition = viewHolder.getAdapterPosition();

        viewHolder.cardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is notified before selectedPosition is updated, so inside
                // onResponseClick the field still holds the previous selection.
                listener.onResponseClick(adapterPosition);
                selectedPosition = adapterPosition;
            }
        });

        // -1 matches no row. The selected card turns grey_300 and every other card transparent, so
        // recycled cards lose old highlights.
        if (selectedPosition == adapterPosition)
        {
            viewHolder.cardView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.grey_300));
        }
        else
        {
            viewHolder.cardView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.transparent));
        }
    }


    public interface OnResponseClickListener
    {
        void onResponseClick(int position);
    }

    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }
}
