/*
 * Shows a list of goods in a RecyclerView. Each row has the name, article, category, price, a
 * picture or letter tile, and a selection checkbox. The adapter keeps two lists: mValuesFull holds
 * the items passed to the constructor and never changes, and mValues holds the rows now shown.
 * setFilter and setFilterCategory rebuild mValues from mValuesFull and then redraw. A row tap
 * hands its item to the edit listener. A checkbox tap flips isSelected on the shared DataItem, so
 * the fragment sees the same flag, and then calls the select listener.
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
import main.Library.LetterTileProvider;
import main.Library.AppConstants;
import main.R;

public class dicGoodListAdapter extends RecyclerView.Adapter<dicGoodListAdapter.ViewHolder> {

    /**
     * Visible rows: getItemCount and the positions passed to onBindViewHolder both index this
     * list.
     */
    private final List<DataContent.DataItem> mValues = new ArrayList<>();
    /**
     * Both filters rebuild mValues from this list, so they do not stack: choosing a category after
     * typing a name drops the name filter.
     */
    private final List<DataContent.DataItem> mValuesFull = new ArrayList<>();
    private final dicGoodListFragment.OnGoodEditIL mListenerClick;
    private final dicGoodListFragment.OnGoodSelectIL mListenerSelectClick;

    /**
     * Index in fldData of the category text; the value may be null.
     */
    private final int orderCategory = 12;

    /**
     * Set in onCreateViewHolder; onBindViewHolder uses its context to find the files directory for
     * pictures.
     */
    private ViewGroup Parent = null;
    /**
     * Index in fldData of the name, which is shown and matched by setFilter.
     */
    private final int orderName = 2;

    /**
     * Copies the items into both lists, so later additions or removals on the caller's list are
     * not seen, while the DataItem objects themselves are shared.
     */
    public dicGoodListAdapter(List<DataContent.DataItem> items, dicGoodListFragment.OnGoodEditIL listenerClick, dicGoodListFragment.OnGoodSelectIL listenerSelectClick) {

        mValues.addAll(items);
        mValuesFull.addAll(items);
        mListenerClick = listenerClick;
        mListenerSelectClick = listenerSelectClick;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.good_list_item, parent, false);

        Parent = parent;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The click lambdas below read holder.mItem at click time; each bind replaces the item and
        // the listeners together, so they stay in step.
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(mValues.get(position).fldData.get(orderName).toString());
        holder.mArticle.setText(mValues.get(position).fldData.get(8).toString());
        // A null category shows as an empty string instead of throwing on toString.
        holder.mCategory.setText(mValues.get(position).fldData.get(orderCategory)!=null?mValues.get(position).fldData.get(orderCategory).toString():"");
        // Field 3 is formatted with AppConstants.frmDecimal, then a space and the currency symbol
        // from DataCentre are appended.
        holder.mPriceView.setText( AppConstants.frmDecimal.format(mValues.get(position).fldData.get(3)) + " " + DataCentre.mCurrencySymbol);

        // A non-empty field 5 is a file name relative to the app's files directory; otherwise a
        // 42dp letter tile is drawn from the first character of field 1 (blank for an empty one).
        if (mValues.get(position).fldData.get(5) != null && !(mValues.get(position).fldData.get(5).toString()).equals("")) {
            DataCentre.picasso.load(new File(Parent.getContext().getFilesDir().getPath() + "/" + mValues.get(position).fldData.get(5).toString())).into(holder.mImg);

        } else {
            // The appended space keeps substring(0,1) valid for an empty name; width and height
            // are both 42dp converted to pixels for the current screen.
            holder.mImg.setImageBitmap( new LetterTileProvider(holder.mView.getContext())
                    .getLetterTile( holder.mItem.fldData.get(1).toString() + " "
                                     , (holder.mItem.fldData.get(1).toString() + " ").substring(0,1)
                                     , Math.round(LetterTileProvider.convertDpToPixel(42, holder.mView.getContext()))
                                     , Math.round(LetterTileProvider.convertDpToPixel(42, holder.mView.getContext()))
                                     , Boolean.TRUE));

        }

        holder.mivSelect.setChecked(holder.mItem.isSelected);
        holder.mivSelect.setChecked(mValues.get(position).isSelected);


        holder.mView.setOnClickListener(v -> {
                // Skips the call when no edit listener was given.
                if (null != mListenerClick) {
                mListenerClick.onGoodEdit(holder.mItem);
            }
        });

        // Flips the flag on the shared item, redraws every row, then notifies the select listener.
        holder.mivSelect.setOnClickListener(v -> {
            holder.mItem.isSelected = !holder.mItem.isSelected;
            notifyDataSetChanged();
            mListenerSelectClick.onGoodSelectClick();

        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, and keeps the item bound to it
     * last.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView = null;
        TextView mNameView = null;
        TextView mPriceView = null;
        DataContent.DataItem mItem = null;
        ImageView mImg = null;
        CheckBox mivSelect = null;
        TextView mArticle = null;
        TextView mCategory = null;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.good_name);
            mArticle = view.findViewById(R.id.good_article);
            mCategory = view.findViewById(R.id.good_category);
            mPriceView = view.findViewById(R.id.good_price);
            mImg = view.findViewById(R.id.good_img);
            mivSelect = view.findViewById(R.id.ivSelect);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }

    /**
     * Keeps items whose name contains f, ignoring case; for example, "app" keeps "Apple" and
     * "Pineapple". An empty f keeps every item, since any string contains "".
     */
    public void setFilter(String f) {
        mValues.clear();
        if (f == "") {
            mValues.addAll(mValuesFull);
        } else {
            for (DataContent.DataItem dc : mValuesFull) {
                if (dc.fldData.get(orderName).toString().toUpperCase().contains(f.toUpperCase())) {
                    mValues.add(dc);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Keeps items whose category equals f, ignoring case. If f equals the AllCategory label, every
     * item is kept; items with a null category appear only in that case.
     */
    public void setFilterCategory(String f) {
        mValues.clear();
        if (f == "") {
            mValues.addAll(mValuesFull);
        } else {
            for (DataContent.DataItem dc : mValuesFull) {
                if( dc.fldData.get(orderCategory)!=null) {
                    if (dc.fldData.get(orderCategory).toString().toUpperCase().equals(f.toUpperCase())
                            || f.toUpperCase().equals( DataCentre.mActivity.getString(R.string.AllCategory).toUpperCase())) {
                        mValues.add(dc);
                    }
                }else{
                    if (f.toUpperCase().equals( DataCentre.mActivity.getString(R.string.AllCategory).toUpperCase())) {
                        mValues.add(dc);
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

}
