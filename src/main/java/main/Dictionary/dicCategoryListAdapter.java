/*
 * Shows category rows in a RecyclerView. Each row shows the name from fldData index 1, a picture
 * and a checkbox bound to the item's isSelected flag. The picture is loaded with Picasso from the
 * app files directory using the file name at index 2, or a cancel icon is shown when that name is
 * empty. The adapter keeps the full list from the constructor and a filtered list that setFilter
 * rebuilds; the item count and binding use the filtered one. Row taps go to the click listener.
 * Checkbox taps flip isSelected on the item and then call the select listener.
 */
package main.Dictionary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.DataCentre;
import main.Library.DataContent;
import main.R;

//========================================================================================================================//
//------------------------------------------------------------------------------------------------------------------------//
class dicCategoryListAdapter extends RecyclerView.Adapter<dicCategoryListAdapter.ViewHolder> {
    //========================================================================================================================//
    private final List<DataContent.DataItem> mValues = new ArrayList<>();
    /**
     * Full list from the constructor, from which setFilter rebuilds mValues. Both lists hold the
     * caller's item objects, so selection flags set here are seen by the fragment.
     */
    private final List<DataContent.DataItem> mValuesFull = new ArrayList<>();
    private final dicCategoryListFragment.OnCategorysListClickFragmentInteractionListener mListenerClick;
    private final dicCategoryListFragment.OnCategorysListSelectClickFragmentInteractionListener mListenerSelectClick;

    /**
     * Stored in onCreateViewHolder so that binding can reach a context for the files directory
     * path.
     */
    private ViewGroup Parent = null;

    public dicCategoryListAdapter(List<DataContent.DataItem> items, dicCategoryListFragment.OnCategorysListClickFragmentInteractionListener fListenerClick, dicCategoryListFragment.OnCategorysListSelectClickFragmentInteractionListener fListenerSelectClick) {
        mValues.addAll(items);
        mValuesFull.addAll(items);
        mListenerClick = fListenerClick;
        mListenerSelectClick = fListenerSelectClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dic_list_item, parent, false);
        Parent = parent;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(holder.mItem.fldData.get(1).toString());
        // A null or empty picture name at index 2 shows the cancel icon. Otherwise the file of
        // that name in the app files directory is loaded.
        if (mValues.get(position).fldData.get(2) != null && !mValues.get(position).fldData.get(2).toString().equals("")) {
            DataCentre.picasso.load(new File(Parent.getContext().getFilesDir().getPath() + "/" + holder.mItem.fldData.get(2))).into(holder.mImg);
        } else {
            DataCentre.picasso.load(R.mipmap.ic_cancel).into(holder.mImg);
        }
        // Listeners are set again on every bind because holders are reused for other items.
        holder.mivSelect.setChecked(holder.mItem.isSelected);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListenerClick) {
                    mListenerClick.onCategorysListFragmentInteraction(holder.mItem);
                }
            }
        });
        holder.mivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.mItem.isSelected = !holder.mItem.isSelected;
                // Redraws every row so the checkboxes match the flags, then lets the host react to
                // the change.
                notifyDataSetChanged();
                mListenerSelectClick.onCategorysListFragmentSelectClickInteraction();
            }
        });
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
        // This compares references, so only the same empty string object takes this branch. Any
        // other empty string matches every name in the loop, so the full list results either way.
        if (filter == "") {
            mValues.addAll(mValuesFull);
        } else {
            for (DataContent.DataItem item : mValuesFull) {
                // Both sides are upper-cased, so the match ignores case: the filter "tea" keeps
                // "Green Tea".
                if (item.fldData.get(1).toString().toUpperCase().contains(filter.toUpperCase()))
                    mValues.add(item);
            }
        }
        notifyDataSetChanged();
    }
}
//========================================================================================================================//
