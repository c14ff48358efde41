/*
 * Shows the user table as a selectable list and reports the actions available on it. onCreate
 * loads the saved sort order, and onCreateView fetches the table content through DataCentre,
 * re-marks previously selected items and installs a dicUserListAdapter. The adapter receives
 * listeners that onAttach takes from the host, which must implement both interfaces. Selection
 * lives in each item's isSelected flag. changeViewOrder saves the selected ids into selItemSList
 * so that the next onCreateView can restore them after the list is fetched again. getAct reports
 * which toolbar actions apply, and delete depends on the current selection.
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

public class dicUserListFragment extends FragmentExt {

    @Override
    public Integer getTableID() {
        return AppConstants.tidUSER;
    }

    @Override
    public Boolean getAct(Integer ActionCode) {
        // actBACK and actHAMBURGER are generic switches read by the base class; delete is only offered
        // while something is selected.
        if(ActionCode.equals(AppConstants.actBACK)){return false;}
        if(ActionCode.equals(AppConstants.actHAMBURGER)){return true;}
        if(ActionCode.equals(R.id.action_ok)){return false;}
        if(ActionCode.equals(R.id.action_delete)){return isSelected();}
        if(ActionCode.equals(R.id.action_search)){return true;}
        if(ActionCode.equals(R.id.action_sort)){return true;}
        return false;
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.User);
    }

    public static dicUserListFragment newInstance() {
        dicUserListFragment fragment = new dicUserListFragment();
        return fragment;
    }


    private View viewList=null;
    public DataContent mGC;
    private OnUserListClickEditListener mListenerClick;
    private OnUserListClickSelectListener mListenerSelectClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OrderString is inherited and is passed to the data fetch in onCreateView.
        this.OrderString = DataCentre.getOrderString(getTableID());
    }

    /**
     * Holds one "~id~ " token per selected id; ids 3 and 12 give "~3~ ~12~ ", and the tildes keep
     * id 1 from matching "~12~ ".
     */
    private String selItemSList ="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewList = inflater.inflate(R.layout.dic_list, container, false);
        // Reloads the table on every view creation, so the selection must be restored from
        // selItemSList rather than from the old items.
        mGC =DataCentre.getTableContent(getTableID(), DataCentre.getObjectAddSelect(getTableID()), this.OrderString);

        if(selItemSList!=""){
            for (DataContent.DataItem mItem : mGC.ITEMS) {
                if(selItemSList.indexOf("~"+(mItem.fldData.get(0))+"~ ")>=0){mItem.isSelected=true;}
            }
        }

        if(mGC!=null){
            // The adapter is only installed when the inflated root is itself a RecyclerView.
            if(this.viewList instanceof RecyclerView){
                Context context = this.viewList.getContext();
                RecyclerView recyclerView = (RecyclerView) this.viewList;
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(new dicUserListAdapter (mGC.ITEMS, mListenerClick, mListenerSelectClick));
            }
        }
        return this.viewList;
    }

    @Override
    public void UpdateFragment() {
        if(this.viewList!=null){
            if(((RecyclerView) this.viewList).getAdapter()!=null){
                ((RecyclerView) this.viewList).getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement both listener interfaces or attaching fails with a
        // RuntimeException; onCreateView hands these to the adapter, so attach has to come first.
        if (context instanceof OnUserListClickEditListener) {
            mListenerClick = (OnUserListClickEditListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnUserListClickEditListener");
        }
        if (context instanceof OnUserListClickSelectListener) {
            mListenerSelectClick= (OnUserListClickSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnUserListClickSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter keeps the references it was given at construction; only the fragment's
        // copies are cleared.
        mListenerClick = null;
        mListenerSelectClick = null;
    }

    /**
     * Stops at the first selected item; any exception, such as mGC still being null, yields false.
     */
    public Boolean isSelected()
    {
        Boolean sel =false;
        try {
        if(mGC.ITEMS!=null) {
            for (DataContent.DataItem mItem : mGC.ITEMS) {
                if (mItem.isSelected == true) {
                    sel = true;
                    break;
                }
            }
        }} catch (Exception e){}
        return sel;
    }

    public interface OnUserListClickEditListener {
        void onUserListClickEdit(DataContent.DataItem mItem);
    }
    public interface OnUserListClickSelectListener {
        void onUserListClickSelect();
    }


    // Filter the list by name
    @Override
    public void setFilter(String FilterStr) {
        // Skips work when given the same string object already held in FilterString; otherwise the
        // base class records it and the adapter refilters.
        if (FilterStr==this.FilterString) return;
        super.setFilter(FilterStr);
        if(this.viewList!=null){
            ((dicUserListAdapter) ((RecyclerView) this.viewList).getAdapter()).setFilter(FilterStr);
        }
    }


    @Override
    public void changeViewOrder() {
        // Snapshots the selected ids before the list is rebuilt in the new order, so onCreateView
        // can tick them again.
        super.changeViewOrder();
        this.selItemSList ="";
        for (DataContent.DataItem mItem : mGC.ITEMS) {
            if(mItem.isSelected==true){
                this.selItemSList+="~"+(mItem.fldData.get(0))+"~ ";
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return "UserList";
    }
}
