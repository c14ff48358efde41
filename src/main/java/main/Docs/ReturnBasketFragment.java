/*
 * Reuses the basket layout of FillBasketFragment for a return document. It places a
 * ReturnBasketListFragment over DataCentre.curBasket() in BasketPanel and collapses the goods
 * selection panel, so only the basket is shown. mDocType picks the sale or purchase return title,
 * and only the back action is enabled.
 */
package main.Docs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import main.DataCentre;
import main.Library.AppConstants;
import main.R;

public class ReturnBasketFragment extends FillBasketFragment {

    public static ReturnBasketFragment newInstance(Integer docType) {
        ReturnBasketFragment fragment = new ReturnBasketFragment();

        Bundle args = new Bundle();
        // The type is set on the field rather than in the arguments bundle, which stays empty.
        fragment.mDocType=docType;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC_LIST;
    }

    @Override
    public Boolean getAct(Integer act) {
        return act.equals(AppConstants.actBACK);
    }
    @Override
    public String getTitleActionBar() {
        return getString(mDocType==AppConstants.mcReturnSale?R.string.ReturnSale:R.string.ReturnPurchase);
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fill_basket, container, false);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // The list wraps whatever basket DataCentre.curBasket() returns at the time the view is
        // created.
        fr_Basket = ReturnBasketListFragment.newInstance(DataCentre.curBasket());

        // Uses the child fragment manager and the fragment's own tag, replacing whatever was in
        // BasketPanel.
        transaction.replace(R.id.BasketPanel, fr_Basket, fr_Basket.getFragmentTag());

        transaction.commit();
        //Делаем само скрытие позиций
        LinearLayout GoodSelectPanel = rootView.findViewById(R.id.GoodSelectPanel);
        LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) GoodSelectPanel.getLayoutParams();
        // Setting both sizes to 0 dp hides the goods selection panel while keeping it in the
        // layout.
        par.height = pxFromDp(0);
        par.width = pxFromDp(0);
        GoodSelectPanel.setLayoutParams(par);

        return rootView;
    }

    @Override
    public String getFragmentTag() {
        return "Return";
    }
}
