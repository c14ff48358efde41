/*
 * Builds the basket screen: a list of positions, a collapsible check panel, a seller/buyer line,
 * the basket total and a pay button whose label depends on DataCentre.mDocType. The host activity
 * must implement all three callback interfaces. onAttach stores them, the first two are handed to
 * BasketListAdapter, and the pay button calls the third. Each time the view is created,
 * onCreateView recomputes the total into DataCentre.mSummBasket. The static ExpandCheck and posI
 * carry state from one instance to the next.
 */
package main.Docs;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;

public class BasketListFragment extends FragmentExt {

    /**
     * Static, so the expanded or collapsed state of the check panel survives across instances of
     * this fragment within the process.
     */
    protected static Boolean ExpandCheck = false;
    protected View viewForm;
    protected ImageButton btCheckExpand;
    protected LinearLayout laBtnCheck;
    protected DataContent mGC;
    private LinearLayout.LayoutParams BasketPanelParams;
    private LinearLayout BasketPanel;
    private LinearLayout.LayoutParams SellerBuyerParams;
    private LinearLayout SellerBuyerPanel;
    private TextView SellerBuyerText;
    private LinearLayout BasketPanelOwner;
    public RecyclerView rvAdapter;
    /**
     * A list position to scroll to once, the next time the view is created. Both newInstance and
     * onCreateView reset it to -1.
     */
    public static Integer posI = -1;

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC_LIST;
    }

    @Override
    public Boolean getAct(Integer fct) {
        return false;
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.Basket);
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    public BasketListFragment() {
    }

    public static BasketListFragment newInstance(DataContent mDC) {
        BasketListFragment fragment = new BasketListFragment();
        Bundle args = new Bundle();
        posI = -1;
        // mGC is assigned directly rather than through the arguments bundle. A fragment created by
        // the empty constructor therefore has a null mGC, and onCreateView builds neither the list
        // nor the total.
        fragment.mGC = mDC;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewForm = inflater.inflate(R.layout.basket_list, container, false);

        rvAdapter = viewForm.findViewById(R.id.BacketRecyclerView);
        if (rvAdapter != null) {
            Context context = rvAdapter.getContext();
            rvAdapter.setLayoutManager(new LinearLayoutManager(context));
            rvAdapter.setHasFixedSize(true);
            if (mGC != null) {
                try {
                    // onAttach runs before onCreateView and fills the listener fields, so the
                    // adapter receives the host's callbacks.
                    BasketListAdapter basketAdapter = new BasketListAdapter(mGC.ITEMS, mChangeCountGoodInBasket, mDelGoodFromBasket);
                    rvAdapter.setAdapter(basketAdapter);
                } catch (Exception ex) {
                }
            }
            if (posI > -1) {
                rvAdapter.scrollToPosition(posI);
                posI = -1;
            }
        }

        // разворачиваем чек
        BasketPanel = viewForm.findViewById(R.id.laCheck);
        // BasketPanelOwner is looked up in the activity, not in this view, and may be absent;
        // hence the null check in setExpandCheck. setExpandCheck uses btCheckExpand and
        // BasketPanelParams, so it must run after these lookups.
        BasketPanelOwner = getActivity().findViewById(R.id.BasketPanel);
        BasketPanelParams = (LinearLayout.LayoutParams) BasketPanel.getLayoutParams();
        btCheckExpand = viewForm.findViewById(R.id.ocCheck);
        setExpandCheck();
        btCheckExpand.setOnClickListener((v) -> {
            ExpandCheck = !ExpandCheck;
            setExpandCheck();
        });

        // вывод продавца/покупателя
        SellerBuyerPanel = viewForm.findViewById(R.id.cv_FotterPanel);
        SellerBuyerParams = (LinearLayout.LayoutParams) SellerBuyerPanel.getLayoutParams();
        SellerBuyerText = viewForm.findViewById(R.id.SellerBuyerText);
        setSellerBuyerVisible();

        // считаем сумму
        DataCentre.mSummBasket = 0.0;
        if ((mGC != null) && (mGC.ITEMS != null)) {
            try {
                for (DataContent.DataItem item : mGC.ITEMS) {
                    Double mPrice = (Double) item.fldData.get(4);
                    Double mQuantity = (Double) item.fldData.get(5);
                    Double mSumm = mPrice * mQuantity;
                    Integer discountType = (Integer) item.fldData.get(14);
                    Double mDiscont = AppConstants.getDiscountByPosition(mPrice, (Double) item.fldData.get(13), discountType, mQuantity);
                    mSumm = AppConstants.Round(mSumm - mDiscont, 2);
                    DataCentre.mSummBasket = DataCentre.mSummBasket + mSumm;
                }
                TextView tf = viewForm.findViewById(R.id.Account);
                tf.setText(AppConstants.frmDecimal.format(DataCentre.mSummBasket) + " " + DataCentre.mCurrencySymbol);
            } catch (Exception ex) {
            }
        }

        // получаем кнопку оплаты
        Button btPays = viewForm.findViewById(R.id.bPays);
        btPays.setOnClickListener((v) -> {
            mPayBasket.onPayBasket();
        });

        // вывод имени в кнопке оплаты
        String payLabel = btPays.getText().toString();
        // These checks run one after another; a document type that matches none of them keeps the
        // button's text from the layout.
        if (DataCentre.mDocType == AppConstants.mcAbolition) {
            payLabel = getString(R.string.AbolitionDoIt);
        }
        if (DataCentre.mDocType == AppConstants.mcInventory) {
            payLabel = getString(R.string.InventoryDoIt);
        }
        if (DataCentre.mDocType == AppConstants.mcReturnSale) {
            payLabel = getString(R.string.ReturnDoIt);
        }
        btPays.setText(payLabel);

        return viewForm;
    }

    protected void setExpandCheck() {
        // In landscape the method returns at once, so the panel keeps its layout height and the
        // icon stays unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            return;

        btCheckExpand.setBackgroundResource(ExpandCheck ? R.mipmap.expand_less : R.mipmap.expand_more);
        // The height is 180 dp when expanded and 36 dp when collapsed. The same LayoutParams
        // object is also given to BasketPanelOwner, so both views share one height.
        BasketPanelParams.height = pxFromDp(ExpandCheck ? 180 : 36);
        BasketPanel.setLayoutParams(BasketPanelParams);
        if (BasketPanelOwner != null)
            BasketPanelOwner.setLayoutParams(BasketPanelParams);
    }

    private void setSellerBuyerVisible() {
        // The line is 24 dp tall only when a contragent is chosen and the document is a sale or a
        // purchase; otherwise height 0 hides it. The label reads Buyer for a sale and Seller for
        // any other type, and the name comes from mContragentsName at index mDocType.
        SellerBuyerParams.height = pxFromDp((DataCentre.curContragent() != 0) && ((DataCentre.mDocType == AppConstants.mcSale) ||
                (DataCentre.mDocType == AppConstants.mcPurchase)) ? 24 : 0);
        SellerBuyerPanel.setLayoutParams(SellerBuyerParams);
        SellerBuyerText.setText(getString(DataCentre.mDocType != AppConstants.mcSale ? R.string.Seller : R.string.Buyer)
                + ": " + DataCentre.mContragentsName[DataCentre.mDocType]);
    }

    public onChangeCountGoodInBasketClickIL mChangeCountGoodInBasket;

    public interface onChangeCountGoodInBasketClickIL {
        void onChangeCountGoodInBasket(DataContent.DataItem item);
    }

    public onDelGoodFromBasketClickIL mDelGoodFromBasket;

    public interface onDelGoodFromBasketClickIL {
        void onDelGoodFromBasket(DataContent.DataItem item);
    }

    public onPayBasketClickIL mPayBasket;

    public interface onPayBasketClickIL {
        void onPayBasket();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMenuListener = null;
        // Each of the three interfaces is checked in turn and a missing one throws
        // RuntimeException, so the host must implement all of them for the fragment to attach.
        if (context instanceof onChangeCountGoodInBasketClickIL) {
            mChangeCountGoodInBasket = (onChangeCountGoodInBasketClickIL) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onCardInfoClickIL");
        }
        if (context instanceof onDelGoodFromBasketClickIL) {
            mDelGoodFromBasket = (onDelGoodFromBasketClickIL) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onCardInfoClickIL");
        }
        if (context instanceof onPayBasketClickIL) {
            mPayBasket = (onPayBasketClickIL) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onCardInfoClickIL");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these references on detach stops the fragment from keeping the old activity
        // reachable.
        mChangeCountGoodInBasket = null;
        mDelGoodFromBasket = null;
        mPayBasket = null;
    }

    @Override
    public String getFragmentTag() {
        return "BasketList";
    }

}
