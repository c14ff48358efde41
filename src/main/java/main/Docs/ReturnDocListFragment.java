/*
 * Lists documents that can still be returned, for the sale or purchase return type in mDocType. It
 * builds its own RecyclerView instead of the parent's, loads rows with getListData using the
 * return filter from DataCentre, and hides the document type selector. Tapping a row passes the
 * document type and the row to the host activity through onReturnDocSelectIL, which the host must
 * implement.
 */
package main.Docs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import main.DataCentre;
import main.DocView.DocsListAdapter;
import main.DocView.DocsListFragment;
import main.DocView.DocsListViewHolder;
import main.Library.AppConstants;
import main.Library.DataContent;
import main.R;

public class ReturnDocListFragment extends DocsListFragment {
    /**
     * Set by newInstance, saved under "DocType" in onSaveInstanceState and restored in
     * onCreateView; -1 when nothing was set or saved.
     */
    private Integer mDocType=-1; //Purchase или Sale
    private onReturnDocSelectIL mReturnDocSelect;

    /**
     * Returns a new instance of this fragment for the given document type.
     */
    public static ReturnDocListFragment newInstance(Integer DocType) {
        ReturnDocListFragment fragment = new ReturnDocListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.mDocType = DocType;
        return fragment;
    }

    public ReturnDocListFragment() {
        super();
    }

    @Override
    public String getTitleActionBar() {
        return getString(mDocType==AppConstants.mcReturnSale?R.string.ReturnSale:R.string.ReturnPurchase);
    }

    @Override
    public String getFragmentTag() {
        // The tag ends with the numeric resource ID of the ReturnSale or ReturnPurchase string, so
        // each return type gets its own tag.
        return "ReturnDoc"+(mDocType==AppConstants.mcReturnSale? R.string.ReturnSale:R.string.ReturnPurchase);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("DocType", mDocType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // mDocType is not in the arguments, so after recreation it comes only from this saved
            // state.
            mDocType = savedInstanceState.getInt("DocType", -1);
        }
        view = inflater.inflate(R.layout.docs_list, container, false);
        context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        try {
            recyclerView.setHasFixedSize(true);
            mGC= getListData();
            if (mGC!=null) {
                // The adapter is created only when the query returns content; otherwise the list
                // stays without an adapter.
                adapter = new ReturnPurchaseListAdapter(mGC.ITEMS, mDocsListView, mDocsListSelectItem);
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception ex) {
            // Load errors are shown as a long toast with the exception text, and building the view
            // continues.
            Toast.makeText(context, " " + ex, Toast.LENGTH_LONG).show();
        }
        spS = view.findViewById(R.id.docs_view_list_type_doc);
        ArrayAdapter<CharSequence> spAdapter = ArrayAdapter.createFromResource(context, R.array.DocTypeName, android.R.layout.simple_spinner_item);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spS.setAdapter(spAdapter);
        // The spinner gets no selection listener, and its container is collapsed to 0 height
        // below, so the document type cannot be changed here.
        spS.setOnItemSelectedListener(null);
        LinearLayout l = view.findViewById(R.id.laTypeDocSelect);
        LinearLayout.LayoutParams bparam = (LinearLayout.LayoutParams) l.getLayoutParams();
        bparam.height = pxFromDp(0);
        l.setLayoutParams(bparam);
        if (mSearchHintChange !=null) {
            // The search hint is the fifth column title of PurchaseListColTitle.
            mSearchHintChange.onSearchHintChangeIL(getResources().getStringArray(R.array.PurchaseListColTitle)[4]);
        }

        return view;
    }

    @Override
    protected DataContent getListData() {
        // The where clause from getReturnDocWhere for the current type is followed by OrderString
        // before the query runs.
        return DataCentre.getTableContent( //только не возвращенные документы с БД
                getTableID(),
                DataCentre.getObjectAddSelect(getTableID()),
                    DataCentre.getReturnDocWhere(mDocType) + OrderString
        );
    }

    public interface onReturnDocSelectIL {
        void onReturnDocSelect(Integer DocType, DataContent.DataItem mSelect);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof onReturnDocSelectIL) {
            mReturnDocSelect = (onReturnDocSelectIL) context;
        } else {
            // Attaching to a context that does not implement the interface throws at once.
            throw new RuntimeException(context.toString()+ " must implement onSelDicGood");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the row click checks for null, so a tap after detach does nothing.
        mReturnDocSelect = null;
    }

    public class ReturnPurchaseListAdapter extends DocsListAdapter {
        public ReturnPurchaseListAdapter(List<DataContent.DataItem> items,onDocsListViewClickIL docsListView, onDocsListSelectItemClickIL docsListSelectItem) {
            super(items,docsListView,docsListSelectItem);
        }

        @Override
        public void onBindViewHolder(final DocsListViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Replaces any click listener set by the parent binding on this view, so a tap reports
            // this fragment's mDocType and the bound item.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mReturnDocSelect!=null) {
                        mReturnDocSelect.onReturnDocSelect(mDocType, holder.mItem);
                    }
                }
            });


            LinearLayout laBtnCheck=holder.mlaChechBox;
            LinearLayout.LayoutParams bparam = (LinearLayout.LayoutParams)laBtnCheck.getLayoutParams();
            // The check box column gets width 0, so rows show no selection box.
            bparam.width = pxFromDp(0);
            laBtnCheck.setLayoutParams(bparam);
        }

        private Integer pxFromDp(float dp) {
            // Rounds dp times screen density: 12 dp at density 2.0 gives 24 px, and 0 dp always
            // gives 0.
            return Math.round(dp * view.getContext().getResources().getDisplayMetrics().density);
        }

    }
}
