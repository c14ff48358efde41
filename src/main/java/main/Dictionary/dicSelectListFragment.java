/*
 * Lists the entries of one dictionary table for picking. newInstance puts the table id in the
 * arguments; onCreate reads it back with the stored sort order; onCreateView loads the table and
 * wraps it in dicSelectListAdapter. Taps go to the host through onSelectDicClickIL, which onAttach
 * requires. The toolbar offers back, search and sort, the floating button is hidden, and the title
 * is the DicTypeName entry at the table id.
 */
package main.Dictionary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;

public class dicSelectListFragment extends FragmentExt {

    /**
     * Read from the arguments in onCreate, so each instance keeps its own table, also after the
     * fragment is recreated.
     */
    private Integer TableId = -1;
    private onSelectDicClickIL mSelectDicClick;
    /**
     * Static, so all instances share it; it holds the name for the table most recently passed to
     * newInstance.
     */
    private static String objectName = "";
    public DataContent mGC;
    /**
     * Root of the layout; the adapter is set only when it is a RecyclerView, and UpdateFragment
     * and setFilter cast it to one.
     */
    private View frmView;
    /**
     * Same "~id~ " format as in the goods list, filled by changeViewOrder.
     */
    private String selItemSList = "";

    @Override
    public Integer getTableID(){ return TableId; }

    @Override
    public Boolean getFabVisible(){ return false;}

    @Override
    public String getTitleActionBar(){
        // Uses the table id as an index into the DicTypeName array, so each id must be a valid
        // position there.
        return getResources().getStringArray( R.array.DicTypeName)[ getTableID()];
    }

    @Override
    public Boolean getAct(Integer idMenu) {
        if (idMenu.equals(AppConstants.actBACK)) {
            return true;
        }
        if (idMenu.equals(R.id.action_search)) { //поиск в списке
            return true;
        }
        if (idMenu.equals(R.id.action_sort)) { //сортировка списка
            return true;
        }

        return false;
    }

    public dicSelectListFragment() {
    }

    /**
     * Use this to create the fragment: onCreate reads TABLE_ID from the arguments set here.
     */
    public static dicSelectListFragment newInstance(Integer tId) {
        dicSelectListFragment fragment = new dicSelectListFragment();
        Bundle args = new Bundle();
        args.putInt("TABLE_ID", tId);
        fragment.setArguments(args);
        objectName = DataCentre.getObjectName(tId);
        return fragment;
    }

    public interface onSelectDicClickIL {
        void onSelectDicClick(DataContent.DataItem item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        TableId = getArguments().getInt("TABLE_ID");
        OrderString = DataCentre.getOrderString( this.getTableID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frmView = inflater.inflate( R.layout.dic_select_list, container, false);
        // Reloads the table with the current OrderString every time the view is built, so a sort
        // change shows up when the view is recreated.
        mGC = DataCentre.getTableContent(TableId, DataCentre.getObjectAddSelect( TableId), OrderString) ;
        if (selItemSList != "") { //восстанавливаем выделенные объекты
            for (DataContent.DataItem dt : mGC.ITEMS) {
                // Restores marks for items whose field 0, wrapped in tildes, appears in the saved
                // list.
                if (selItemSList.contains( "~" + dt.fldData.get(0) +"~ ") ) {
                    dt.isSelected = true;
                }
            }
        }
        dicSelectListAdapter adp = null;
        // Without items no adapter is made, so the list stays empty.
        if (mGC != null && mGC.ITEMS != null) {
            adp = new dicSelectListAdapter( mGC.ITEMS, mSelectDicClick, this.getTableID() );
        }
        // Set the adapter
        if (frmView instanceof RecyclerView && adp!=null) {
            Context context = frmView.getContext();
            RecyclerView recyclerView = (RecyclerView) frmView;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);
            frmView.setClickable( true);
            recyclerView.setAdapter( adp );
        }

        return frmView;
    }

    @Override
    public String getFragmentTag() {
        return "SelectList";
    }

    @Override
    public void UpdateFragment() {
        if (frmView != null) {
            ((RecyclerView) frmView).getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void setFilter(String filter){
        if ( filter==this.FilterString)
            return;
        // Stores the filter in the base class, then applies it to the adapter's name filter.
        super.setFilter( filter);
        if (null != frmView) {
            ((main.Dictionary.dicSelectListAdapter) ((RecyclerView) frmView).getAdapter()).setFilter(filter);
        }

    }

    @Override
    public void changeViewOrder(){
        // Only records the selected ids here; the reload with the new order happens in
        // onCreateView.
        super.changeViewOrder();
        selItemSList = "";
        for( DataContent.DataItem dt: mGC.ITEMS){
            if (dt.isSelected) {
                selItemSList += "~"+ dt.fldData.get(0) +"~ ";
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement onSelectDicClickIL fails at attach time.
        if (context instanceof onSelectDicClickIL) {
            mSelectDicClick = (onSelectDicClickIL) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onSelectDicClickIL");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSelectDicClick = null;
    }

}
