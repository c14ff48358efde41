/*
 * Shows counterparty rows in a RecyclerView. Each row shows the name from fldData index 1, a
 * letter tile drawn from that name and a checkbox bound to the item's isSelected flag. The adapter
 * keeps the full list from the constructor and a filtered list that setFilter rebuilds by a
 * case-insensitive name match. The item count and binding use the filtered list. Row taps go to
 * the edit listener. Checkbox taps flip the item's flag, redraw the list and then call the select
 * listener.
 */
package main.Dictionary;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import main.Library.DataContent;
import main.Library.LetterTileProvider;
import main.R;

//========================================================================================================================//
//------------------------------------------------------------------------------------------------------------------------//
public class dicContragentListAdapter extends RecyclerView.Adapter<dicContragentListAdapter.ViewHolder> {
    //========================================================================================================================//
    private final List<DataContent.DataItem> mValues = new ArrayList<>();
    /**
     * Full list used for filtering, while mValues is the subset on screen. Both lists hold the
     * caller's item objects, so toggled flags reach the caller.
     */
    private final List<DataContent.DataItem> mValuesFull = new ArrayList<>();
    private final dicContragentListFragment.OnContragentListClickEditListener mListenerClick;
    private final dicContragentListFragment.OnContragentListClickSelectListener mListenerSelectClick;

    private ViewGroup Parent = null;

    /**
     * Copies the item references, so items added to the caller's list later are not shown.
     */
    public dicContragentListAdapter(List<DataContent.DataItem> items, dicContragentListFragment.OnContragentListClickEditListener fListenerClick, dicContragentListFragment.OnContragentListClickSelectListener fListenerSelectClick) {
        mValues.addAll(items);
        mValuesFull.addAll(items);
        mListenerClick = fListenerClick;
        mListenerSelectClick = fListenerSelectClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the category list, but the image slot gets a letter tile
        // instead of a picture.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dic_list_item, parent, false);
        Parent = parent;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The name at fldData index 1 must be non-null, because toString is called on it here and
        // for the tile.
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(holder.mItem.fldData.get(1).toString());

        holder.mivSelect.setChecked(holder.mItem.isSelected);
        // Listeners are replaced on every bind because holders are reused.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListenerClick) {
                    mListenerClick.onContragentListClickEdit(holder.mItem);
                }
            }
        });
        holder.mivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared item's flag, redraws all rows so the checkboxes match, then
                // tells the host.
                holder.mItem.isSelected = !holder.mItem.isSelected;
                notifyDataSetChanged();
                mListenerSelectClick.onContragentListClickSelect();
            }
        });

        // A new provider and bitmap are made on every bind; the tile shows the first letter of the
        // name, blank for an empty name.
        LetterTileProvider tileProvider = new LetterTileProvider(holder.mView.getContext());
        // get a bitmap for the contact letter tile
        Bitmap letterTile = tileProvider.getLetterTile(holder.mItem.fldData.get(1).toString() + " ", (holder.mItem.fldData.get(1).toString() + " ").substring(0, 1),
                Math.round(LetterTileProvider.convertDpToPixel(42, holder.mView.getContext())), Math.round(LetterTileProvider.convertDpToPixel(42, holder.mView.getContext())), true);
        //set to imageview
        holder.mImg.setImageBitmap(letterTile);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches one row's views so binding does not search the layout each time. mItem is the item
     * bound last.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView = null;
        TextView mNameView = null;
        DataContent.DataItem mItem = null;
        ImageView mImg = null;
        CheckBox mivSelect = null;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.dic_name);
            mImg = view.findViewById(R.id.dic_img);
            mivSelect = view.findViewById(R.id.ivSelect);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }

    //---------------------------------------------------------------------------------------------------------------------//
    public void setFilter(String filter) {
        mValues.clear();
        // This compares references, so only that same empty string object takes this branch. Other
        // empty strings match every name below, so the full list results either way.
        if (filter == "") {
            mValues.addAll(mValuesFull);
        } else {
            for (DataContent.DataItem item : mValuesFull) {
                // Both sides are upper-cased, so the filter "ab" keeps the name "Cab".
                if (item.fldData.get(1).toString().toUpperCase().contains(filter.toUpperCase()))
                    mValues.add(item);
            }
        }
        // Redraws the whole list after it is rebuilt.
        notifyDataSetChanged();
    }
}
//========================================================================================================================//
