/*
 * Builds the document-filling screen by placing a basket list and a goods picker as child
 * fragments. The title, tag, FAB icon and enabled actions are chosen by document type, and search
 * text is passed on to the goods picker. onCreateView replaces the type given to newInstance with
 * DataCentre.mDocType.
 */
package main.Docs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import main.DataCentre;
import main.Library.AppConstants;
import main.Library.FragmentExt;
import main.R;

public class FillBasketFragment extends FragmentExt {

    public PageGoodSelectFragment fr_GoodSelect;
    protected BasketListFragment fr_Basket;
    /**
     * Stays -1 until newInstance or onCreateView sets it.
     */
    protected int mDocType = -1;

    public static FillBasketFragment newInstance(Integer docType) {
        FillBasketFragment fragment = new FillBasketFragment();
        Bundle args = new Bundle();
        // The type is stored in the field, not in the arguments Bundle, so a recreated fragment
        // depends on onCreateView reading DataCentre.mDocType.
        fragment.mDocType = docType;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC_LIST;
    }

    @Override
    public Boolean getAct(Integer act) {
        // Delete is enabled only while the basket has rows. Because && binds tighter than ||, the
        // contragent action is enabled only for sale and purchase documents.
        return (fr_Basket != null && fr_Basket.rvAdapter != null && fr_Basket.rvAdapter.getAdapter().getItemCount() > 0 && act.equals(R.id.action_delete)) ||
                (act.equals(R.id.action_barcode_search)) ||
                act.equals(R.id.action_contragent) && (DataCentre.mDocType == AppConstants.mcSale || DataCentre.mDocType == AppConstants.mcPurchase) ||
                (act.equals(R.id.action_search));
    }

    @Override
    public String getTitleActionBar() {
        // An unknown type shows the Sale title, while getFragmentTag returns "Unknown" for it.
        return mDocType == AppConstants.mcPurchase ? getString(R.string.Purchase) :
                (mDocType == AppConstants.mcSale ? getString(R.string.Sale) :
                        (mDocType == AppConstants.mcAbolition ? getString(R.string.Abolition) :
                                (mDocType == AppConstants.mcInventory ? getString(R.string.Inventory) :
                                        (mDocType == AppConstants.mcReturnSale ? getString(R.string.ReturnSale) :
                                                (mDocType == AppConstants.mcReturnPurchase ? getString(R.string.ReturnPurchase) : getString(R.string.Sale))))));
    }

    @Override
    public String getFragmentTag() {
        return mDocType == AppConstants.mcPurchase ? "Purchase" :
                (mDocType == AppConstants.mcSale ? "Sale" :
                        (mDocType == AppConstants.mcAbolition ? "Abolition" :
                                (mDocType == AppConstants.mcInventory ? "Inventory" :
                                        (mDocType == AppConstants.mcReturnSale ? "ReturnSale" :
                                                (mDocType == AppConstants.mcReturnPurchase ? "ReturnPurchase" : "Unknown")))));
    }

    @Override
    public Boolean getFabVisible() {
        return mDocType == AppConstants.mcPurchase || mDocType == AppConstants.mcSale;
    }

    @Override
    public int getFabResuorce() {
        // Only used for purchase and sale, the two types getFabVisible shows the button for.
        return mDocType == AppConstants.mcSale ? R.mipmap.ic_free_price : R.mipmap.ic_plus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mDocType = DataCentre.mDocType;
        View frmView = inflater.inflate(R.layout.fill_basket, container, false);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        fr_Basket = BasketListFragment.newInstance(DataCentre.curBasket());
        transaction.replace(R.id.BasketPanel, fr_Basket, fr_Basket.getFragmentTag());

        // Purchase and inventory pick from mGoodData, and every other type picks from
        // mGoodOstData.
        fr_GoodSelect = PageGoodSelectFragment.newInstance(DataCentre.mDocType != AppConstants.mcPurchase && DataCentre.mDocType != AppConstants.mcInventory ? DataCentre.mGoodOstData : DataCentre.mGoodData);
        transaction.replace(R.id.GoodSelectPanel, fr_GoodSelect, fr_GoodSelect.getFragmentTag());

        try {
            // Any exception from the commit is swallowed, and the view is returned without the
            // child panels.
            transaction.commit();
        } catch (Exception e) {
        }

        return frmView;
    }

    @Override
    public void setFilter(String value) {
        // The String check compares references, so only the very same object as FilterString is
        // skipped. Nothing is forwarded before the picker exists.
        if (value != null && value != FilterString && fr_GoodSelect != null) {
            super.setFilter(value);

            fr_GoodSelect.setFilter(value);
        }
    }
}
