/*
 * Lists the entries of one dictionary table so the user can pick one. Each row shows field 1 as
 * its name and either the picture from the table's IMAGE column or a letter tile. A tap passes the
 * row's item to the select listener. Like the goods adapter, it copies the items into a full list
 * and a visible list, and setFilter rebuilds the visible list. The table id given to the
 * constructor decides, through DataCentre.getFields, which column holds the picture.
 */
package main.Dictionary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.LetterTileProvider;
import main.R;

public class dicSelectListAdapter extends RecyclerView.Adapter<dicSelectListAdapter.ViewHolder> {

    private final List<DataContent.DataItem> mValues = new ArrayList<>();
    private final List<DataContent.DataItem> mValuesFull = new ArrayList<>();
    private final dicSelectListFragment.onSelectDicClickIL mSelectDic;
    /**
     * Set in onCreateViewHolder; its context gives the files directory for pictures.
     */
    private ViewGroup Parent = null;
    /**
     * Table whose field names are searched for the IMAGE column.
     */
    private Integer mTableId = 0;

    public dicSelectListAdapter(List<DataContent.DataItem> items, dicSelectListFragment.onSelectDicClickIL selectDicClick, Integer curTableId) {

        mValues.addAll( items);
        mValuesFull.addAll( items);
        mSelectDic = selectDicClick;
        mTableId = curTableId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dic_select_item, parent, false);

        Parent = parent;
        return new ViewHolder( view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get( position);
        holder.mNameView.setText( holder.mItem.fldData.get(1).toString() );

        // Found by name on every bind; for fields {"ID","NAME","IMAGE"} it becomes 2. It stays -1
        // when the table has no such column, which forces the letter tile.
        Integer IdImage = -1 ;
        String[] fieldNames = DataCentre.getFields(mTableId);
        for( int i=0;i<fieldNames.length;i++){
            if (fieldNames[i].equals("IMAGE")){
                IdImage = i;
                break;
            }
        }

        // A non-empty image value is a file name under the app's files directory; otherwise the
        // tile uses the first character of field 1 (blank for an empty one).
        if( IdImage>-1 && holder.mItem.fldData.get( IdImage) != null && !(holder.mItem.fldData.get( IdImage).toString()).equals("") ) {
            DataCentre.picasso.load(new File(Parent.getContext().getFilesDir().getPath() + "/" + holder.mItem.fldData.get( IdImage).toString())).into(holder.mImg);
        }else{
            // The appended space keeps substring(0,1) valid for an empty name; the tile is 42dp
            // square in pixels.
            holder.mImg.setImageBitmap( new LetterTileProvider(holder.mView.getContext())
                    .getLetterTile( holder.mItem.fldData.get(1).toString() + " "
                                  , (holder.mItem.fldData.get(1).toString() + " ").substring(0,1)
                                  , Math.round(LetterTileProvider.convertDpToPixel(42, holder.mView.getContext()))
                                  , Math.round(LetterTileProvider.convertDpToPixel(42, holder.mView.getContext()))
                                  , Boolean.TRUE));
        }

        // Hands the item currently bound to this row to the fragment's host.
        holder.mView.setOnClickListener(v -> {
            mSelectDic.onSelectDicClick(holder.mItem);
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView = null;
        TextView mNameView = null;
        DataContent.DataItem mItem = null;
        ImageView mImg = null;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.dic_name);
            mImg = view.findViewById(R.id.dic_img);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mNameView.getText() + "'";
        }
    }

    /**
     * Keeps items whose field 1 contains f, ignoring case; for example, "ic" keeps "Rice". An
     * empty f keeps every item.
     */
    public void setFilter(String f){
        mValues.clear();
        if (f == "")
            mValues.addAll( mValuesFull );
        else {
            for ( DataContent.DataItem dc : mValuesFull) {
                if (dc.fldData.get(1).toString().toUpperCase().contains(f.toUpperCase() )) {
                    mValues.add(dc);
                }
            }
        }
        this.notifyDataSetChanged();
    }

}
