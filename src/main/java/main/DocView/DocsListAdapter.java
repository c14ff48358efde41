/*
 * Binds document rows to a RecyclerView and filters them by type and by document number. The
 * constructor copies the given items into a full list and a visible list; setFilter and
 * setFilterCategory rebuild the visible list from the full one. Each bind reads columns of the
 * item's fldData for type, number, sum, date and count. Row clicks and checkbox toggles go out
 * through the two callbacks from DocsListFragment.
 */
package main.DocView;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import main.DataCentre;
import main.Library.DataContent.DataItem;
import main.Library.LetterTileProvider;
import main.Library.AppConstants;
import main.R;

public class DocsListAdapter extends RecyclerView.Adapter<DocsListViewHolder> {

    /**
     * Visible rows after filtering; mValuesFull keeps every item, and both lists hold the same
     * DataItem objects as the caller's list, so selection flags set here are seen by the caller.
     */
    protected final List<DataItem> mValues = new ArrayList<>();
    protected final List<DataItem> mValuesFull = new ArrayList<>();
    protected final DocsListFragment.onDocsListViewClickIL mDocsListView;
    protected final DocsListFragment.onDocsListSelectItemClickIL mDocsListSelectItem;
    /**
     * Last inflated row, used by onBindViewHolder only to reach resources.
     */
    protected View view;
    protected LinearLayout.LayoutParams CheckSize;

    public DocsListAdapter(List<DataItem> aItems, DocsListFragment.onDocsListViewClickIL aOnDocsListViewClickIL,
                           DocsListFragment.onDocsListSelectItemClickIL aOnDocsListSelectItemClickIL) {
        mValues.addAll(aItems);
        mValuesFull.addAll(aItems);
        mDocsListView = aOnDocsListViewClickIL;
        mDocsListSelectItem = aOnDocsListSelectItemClickIL;
    }

    @NonNull
    @Override
    public DocsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.paidsales, parent, false);
        return new DocsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DocsListViewHolder holder, int position) {

        holder.mItem = mValues.get(position);

        // Column 18 holds the type, shifted by one to index DocTypeName, whose index 0 is the
        // entry the type filter treats as all; a stored 2 gives index 3, the same position the
        // type spinner uses for that type.
        Integer TypeDoc = (Integer) mValues.get(position).fldData.get(18) + 1;
        String DocName =  view.getResources().getStringArray(R.array.DocTypeName)[TypeDoc];

        holder.mDocName.setText(DocName);

        holder.mDocInfo.setText("№  " + mValues.get(position).fldData.get(0).toString() + ' ' +
                                view.getResources().getString(R.string.FromDate) + ' '  + //от
                                (new SimpleDateFormat("d MMMM yyyy")).format(new Time((long) mValues.get(position).fldData.get(3))) + ' ' +
                                (new SimpleDateFormat("HH:mm")).format(new Time((long) mValues.get(position).fldData.get(3))));
        holder.mSumm.setText(AppConstants.frmDecimal.format(mValues.get(position).fldData.get(1)) + ' ' + DataCentre.mCurrencySymbol);

        holder.mivSelect.setChecked(mValues.get(position).isSelected);
        holder.mHeaderDate.setText((new SimpleDateFormat("EE, d MMMM yyyy")).format(new Time((long) mValues.get(position).fldData.get(3))));


        String TileLetter = String.valueOf(DocName.charAt(0));
        // TypeDoc - 1 is the raw column value; for the return-purchase type the tile uses a fixed
        // letter instead of the first letter of the name.
        TileLetter = (TypeDoc - 1 == AppConstants.mcReturnPurchase) ? "М" : TileLetter;

        Bitmap letterTile = (new LetterTileProvider(holder.mView.getContext())).getLetterTile2(TileLetter, TileLetter,
                Math.round(LetterTileProvider.convertDpToPixel(42,
                        holder.mView.getContext())),
                Math.round(LetterTileProvider.convertDpToPixel(42,
                        holder.mView.getContext())), true);
        holder.mImg.setImageBitmap(letterTile);

        // The header layout is collapsed to zero height on every bind, so the date and count
        // header is filled in but takes no space.
        CheckSize = (LinearLayout.LayoutParams)holder.beginLayout.getLayoutParams();
        CheckSize.height = 0;
        holder.mHeaderCount.setText(mValues.get(position).fldData.get(4).toString());
        holder.beginLayout.setLayoutParams(CheckSize);

        holder.mView.setOnClickListener(v -> {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            if (null != mDocsListView) {
                mDocsListView.onDocsListView(holder.mItem);
            }
        });

        holder.mivSelect.setOnClickListener(v -> {
            holder.mItem.isSelected = !holder.mItem.isSelected;
            // Every row is rebound after a toggle, and then the host is told that the selection
            // changed.
            notifyDataSetChanged();
            mDocsListSelectItem.onDocsListSelectItem();
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    // The two filters hold together: the text one and the document type one.
    protected String mFilterText = "";
    protected Integer mFilterType = 0;

    /**
     * Stores the text, then rebuilds the visible list through setFilterCategory with the type
     * unchanged.
     */
    public void setFilter(String aFilter) {
        mFilterText = aFilter;
        setFilterCategory(mFilterType);
    }

    public void setFilterCategory(Integer aTypeCategory) {
        mFilterType = aTypeCategory;
        // The visible list is rebuilt from scratch on each call, so a filter never narrows an
        // already filtered list. Example: category 3 with text "12" keeps an item of stored type 2
        // numbered A120 and drops one numbered 99.
        mValues.clear();

        for (DataItem item : mValuesFull) {
            Integer TypeDoc = (Integer)item.fldData.get(18) + 1;
            // Category 0 shows everything. Any other category matches the shifted type, using the
            // same plus-1 mapping as onBindViewHolder. The text matches column 0, the document
            // number, ignoring case.
            if (((TypeDoc.intValue() == aTypeCategory.intValue()) || (aTypeCategory == 0))
                    && item.fldData.get(0).toString().toUpperCase().contains(mFilterText.toUpperCase()))
                mValues.add(item);
        }
        notifyDataSetChanged();
    }
}
