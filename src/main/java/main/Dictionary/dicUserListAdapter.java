/*
 * Supplies the rows of the user list to a RecyclerView. The adapter keeps the full item list and a
 * filtered list that the rows are drawn from, and setFilter rebuilds the filtered list from the
 * full one. Each row shows the name, a letter tile and a selection checkbox. Tapping the row
 * passes the item to the edit listener, while tapping the checkbox flips the item's isSelected
 * flag and notifies the select listener. The item objects are the same ones held in the list
 * passed in, so selection made here is visible to whoever owns that list.
 */
package main.Dictionary;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.LetterTileProvider;
import main.Library.AppConstants;
import main.R;

public class dicUserListAdapter
        extends RecyclerView.Adapter<dicUserListAdapter.ViewHolder> {
    /**
     * The list the rows are drawn from; positions from RecyclerView index into it.
     */
    private final List<DataContent.DataItem> mValues =  new ArrayList<DataContent.DataItem>();
    /**
     * Stays as built by the constructor and serves as the source for every filter pass.
     */
    private final List<DataContent.DataItem> mValuesFull =  new ArrayList<DataContent.DataItem>();
    private final dicUserListFragment.OnUserListClickEditListener mListenerClick;
    private final dicUserListFragment.OnUserListClickSelectListener mListenerSelectClick;
    private ViewGroup Parent=null;
    public dicUserListAdapter(List<DataContent.DataItem>items, 
                                dicUserListFragment.OnUserListClickEditListener listenerClick, 
                                    dicUserListFragment.OnUserListClickSelectListener listenerSelectClick) {
        this.mValues.addAll(items);
        this.mValuesFull.addAll(items);
        this.mListenerClick = listenerClick;
        this.mListenerSelectClick = listenerSelectClick;
    }

    //Init holder View
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dic_list_item, parent, false);
        this.Parent = parent;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound item so the click handlers below act on the item currently
        // shown, not the one from the first bind.
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(holder.mItem.fldData.get(1).toString());
        holder.mivSelect.setChecked(holder.mItem.isSelected);
        // Compares the id in field 0 with both AdminCode and the logged-in user's id by equals, so
        // neither can be ticked.
        holder.mivSelect.setEnabled(!holder.mItem.fldData.get(0).equals(AppConstants.AdminCode) && !holder.mItem.fldData.get(0).equals(DataCentre.mUserId) ); // the admin and the current user cannot be selected

        holder.mView.setOnClickListener(v -> {
            if (null != mListenerClick) {
                mListenerClick.onUserListClickEdit(holder.mItem);
            }
        });
        holder.mivSelect.setOnClickListener(v -> {
            // Flips the flag on the shared item, redraws every row and then lets the listener
            // react, for example by refreshing which actions are offered.
            holder.mItem.isSelected =  !holder.mItem.isSelected;
            notifyDataSetChanged();
            mListenerSelectClick.onUserListClickSelect();
        });

        // The tile uses the first letter of the name; an empty name gives a blank tile.
        Bitmap letterTile = new LetterTileProvider(holder.mView.getContext()).getLetterTile(holder.mItem.fldData.get(1).toString() + " ", (holder.mItem.fldData.get(1).toString() + " ").substring(0,1), Math.round( LetterTileProvider.convertDpToPixel(42, holder.mView.getContext())), Math.round( LetterTileProvider.convertDpToPixel(42, holder.mView.getContext())),true);
        holder.mImg.setImageBitmap(letterTile);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's child views so binding does not search for them again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView = null;
        TextView mNameView = null;
        DataContent.DataItem mItem=null;
        ImageView mImg = null;
        CheckBox  mivSelect = null;
        LinearLayout mlnBaseLine = null;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.dic_name);
            mImg = view.findViewById(R.id.dic_img);
            mivSelect = view.findViewById(R.id.ivSelect);
            mlnBaseLine = view.findViewById(R.id.lnBaseLine);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }

    // Filter items by name
    public void setFilter(String FilterStr) {
        // Rebuilds the shown list from the full list; the match is a case-insensitive substring
        // test on the name, so "an" matches both "Anna" and "JOHAN".
        this.mValues.clear();
        if (FilterStr == "") {
            this.mValues.addAll(this.mValuesFull);
        } else {
            FilterStr = FilterStr.toUpperCase();
            for (DataContent.DataItem mItem : this.mValuesFull) {
                if (mItem.fldData.get(1).toString().toUpperCase().contains(FilterStr)) {
                    this.mValues.add(mItem);
                }
            }
        }
        notifyDataSetChanged();
    }
}
