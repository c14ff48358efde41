/*
 * Edits one sale line: quantity, sale price, discount and discount type, or a list of scanned
 * marking codes, and recomputes the line sum, discount sum and sum with discount as the user
 * types. newInstance copies the shared static row itemEdit into arguments, onCreate loads them
 * into fields, and onCreateView wires text fields, buttons, the spinner, the scale and the scanner
 * to ChargeBaseValue, which clamps and stores the values and calls SetSumm. onSaveInstanceState
 * writes the edited values back into itemEdit.fldData, and getRequestOk returns the validation
 * messages. The host context must implement scalesInterface.onGetWeigth, or onAttach throws.
 */
package main.Docs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;
import main.Scales.scalesInterface;

public class CountEditSaleFragment extends FragmentExt {

    private String mName = "";
    private Double mPriceSelling = 0.0;
    private Double mPrice = 0.0;
    private Double mPriceToSale = 0.0;
    private Double mSUMM = 0.0;
    private Double mDiscount = 0.0;
    private Double mCount = 0.0;
    private String mUnit = "";
    private Double mOst = 0.0;
    private Double mDiscountSumm = 0.0;
    /**
     * Static, so every instance shares one row; newInstance replaces it, and onSaveInstanceState
     * writes back into its slots 4, 5, 6, 13, 14 and 17.
     */
    public static DataContent.DataItem itemEdit;
    private TextView tvCount;
    private EditText tvDiscount;
    private TextView tvSumm;
    private TextView tvDiscountSumm;
    private TextView tvSummWithDiscount;
    private TextView tvPriceToSale;
    private TextView tvScanMarkingCodeCount;
    private View frmView;
    private Boolean mIsMarkingCode = false;
    private List<String> mListMarkingCode = null;
    private scalesInterface.onGetWeigth mOnGetWeigth;
    /**
     * Holds a spinner position, which is passed to AppConstants.getDiscountByPosition; type 0 also
     * makes onSaveInstanceState store the computed discount amount in mDiscount.
     */
    private int mDiscountType = 0;


    public CountEditSaleFragment() {
        // Required empty public constructor
    }

    /**
     * Maps row slots to arguments: 10 name, 3 purchase price, 4 sale price, 5 count, 9 unit, 12
     * selling price, 13 discount, 14 discount type, 15 remaining stock (parsed from its string
     * form), 16 marking flag and 17 code list; a slot of another type makes the cast throw.
     */
    public static CountEditSaleFragment newInstance(DataContent.DataItem item) {
        CountEditSaleFragment fragment = new CountEditSaleFragment();
        itemEdit = item;

        Bundle args = new Bundle();
        args.putString("mName", itemEdit.fldData.get(10).toString());
        args.putDouble("mPrice", (Double) itemEdit.fldData.get(3));
        args.putDouble("mPriceToSale", (Double) itemEdit.fldData.get(4));
        args.putDouble("mCount", (Double) itemEdit.fldData.get(5));
        args.putString("mUnit", itemEdit.fldData.get(9).toString());
        args.putDouble("mPriceSelling", (Double) itemEdit.fldData.get(12));
        args.putDouble("mDiscount", (Double) itemEdit.fldData.get(13));
        args.putInt("mDiscountType", (Integer) itemEdit.fldData.get(14));
        args.putDouble("mOst", Double.parseDouble(itemEdit.fldData.get(15).toString()));
        args.putBoolean("mIsMarkingCode", (Boolean) itemEdit.fldData.get(16));
        args.putStringArrayList("mListMarkingCode", (ArrayList<String>) itemEdit.fldData.get(17));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mName = getArguments().getString("mName");
            mPrice = getArguments().getDouble("mPrice");
            mPriceToSale = getArguments().getDouble("mPriceToSale");
            // A sale price of zero or less falls back to the purchase price, so 0 with mPrice 120
            // gives 120.
            mPriceToSale = mPriceToSale > 0 ? mPriceToSale : mPrice;
            mPriceSelling = getArguments().getDouble("mPriceSelling");
            mDiscount = getArguments().getDouble("mDiscount");
            mCount = getArguments().getDouble("mCount");
            mUnit = getArguments().getString("mUnit");
            mDiscountType = getArguments().getInt("mDiscountType");
            mOst = getArguments().getDouble("mOst");
            mIsMarkingCode = getArguments().getBoolean("mIsMarkingCode");
            mListMarkingCode = getArguments().getStringArrayList("mListMarkingCode");
        }
    }

    /**
     * Re-reads count and price from the raw field text, so saved values are not clamped by
     * ChargeBaseValue. Unparsable count text keeps the previous mCount, while unparsable price
     * text becomes 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            mCount = Double.parseDouble(tvCount.getText().toString());
        } catch (Exception e) {
        }
        try {
            mCount = Double.parseDouble(tvCount.getText().toString());
        } catch (Exception e) {
        }
        try {
            mPriceToSale = Double.parseDouble(tvPriceToSale.getText().toString());
        } catch (Exception E) {
            mPriceToSale = 0.0;
        }

        // Recomputes mSUMM and mDiscountSumm from the values just read, before they are saved and
        // copied into the row.
        SetSumm();

        if (mDiscountType == 0)
           mDiscount = mDiscountSumm;

        savedInstanceState.putString("mName", mName);
        savedInstanceState.putDouble("mPrice", mPrice);
        savedInstanceState.putDouble("mPriceToSale", mPriceToSale);
        savedInstanceState.putDouble("mPriceSelling", mPriceSelling);
        savedInstanceState.putDouble("mDiscount", mDiscount);
        savedInstanceState.putInt("mDiscountType", mDiscountType);
        savedInstanceState.putDouble("mCount", mCount);
        savedInstanceState.putString("mUnit", mUnit);


        if (itemEdit == null) return; // a screen the system restored after the process ended has no item
        // Slot 6 receives the line sum, which the arguments never read back.
        itemEdit.fldData.set(4, mPriceToSale);
        itemEdit.fldData.set(5, mCount);
        itemEdit.fldData.set(6, mSUMM);
        itemEdit.fldData.set(13, mDiscount);
        itemEdit.fldData.set(14, mDiscountType);
        itemEdit.fldData.set(17, mListMarkingCode);
    }

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC;
    }

    @Override
    public Boolean getAct(Integer act) {
        // Only back and OK are enabled on this screen.
        return act.equals(AppConstants.actBACK) || act.equals(R.id.action_ok);
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.EditPosition) + " (" + getString(R.string.Sale) + ")";
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        frmView = inflater.inflate(R.layout.count_edit_sale, container, false);

        tvSumm = frmView.findViewById(R.id.PaySumm);
        Spinner spDiscountType = frmView.findViewById(R.id.DiscountType);
        tvDiscountSumm = frmView.findViewById(R.id.DiscountSumm);
        tvSummWithDiscount = frmView.findViewById(R.id.SummWithDiscount);

        ((TextView) frmView.findViewById(R.id.FulllNameInfo)).setText(mName);
        ((TextView) frmView.findViewById(R.id.CurrentCount)).setText(AppConstants.frmDecimal.format(mOst));
        ((TextView) frmView.findViewById(R.id.LastPricePurchase)).setText(AppConstants.frmDecimal.format(mPrice));
        ((TextView) frmView.findViewById(R.id.PriceSelling)).setText(AppConstants.frmDecimal.format(mPriceSelling));
        ((TextView) frmView.findViewById(R.id.Unit)).setText(mUnit);

        frmView.findViewById(R.id.ibPlus).setOnClickListener((v) -> {
            // The count is rounded to 3 decimals and clamped by ChargeBaseValue, so 2.5 with 3 in
            // stock becomes 3.0, not 3.5. Setting the text fires the count watcher again with an
            // unchanged value, which changes nothing.
            ChargeBaseValue(AppConstants.Round(mCount + 1, 3), mPriceToSale, mDiscount);
            tvCount.setText(mCount.toString());
        });

        frmView.findViewById(R.id.ibMinus).setOnClickListener((v) -> {
            // Going below 0.001 resets the count to 1 inside ChargeBaseValue, so 0.5 minus 1 gives
            // 1.0, not 0.
            ChargeBaseValue(AppConstants.Round(mCount - 1, 3), mPriceToSale, mDiscount);
            tvCount.setText(mCount.toString());
        });

        tvCount = frmView.findViewById(R.id.OstOut);
        tvCount.setText(mCount.toString());
        tvCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or partial input such as "" or "." fails to parse and is ignored, leaving
                // mCount as it was.
                try {
                    Double typedCount = Double.parseDouble(tvCount.getText().toString());
                    ChargeBaseValue(typedCount, mPriceToSale, mDiscount);
                } catch (Exception e) {
                }
            }
        });


        String PriceToSale = AppConstants.frmDecimal.format(mPriceToSale);
        tvPriceToSale = frmView.findViewById(R.id.PriceToSale);
        // A zero price, formatted as "0.00", is shown as an empty field, so the user types into a
        // blank box.
        tvPriceToSale.setText(PriceToSale.equals("0.00") ? "" : PriceToSale);
        tvPriceToSale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {

                    // Unlike the discount field, empty price text fails to parse, so the previous
                    // price stays in effect.
                    Double PriceToSale = Double.parseDouble(tvPriceToSale.getText().toString());
                    ChargeBaseValue(mCount, PriceToSale, mDiscount);
                } catch (Exception e) {
                }
            }
        });


        tvDiscount = frmView.findViewById(R.id.Discount);
        String Discount = AppConstants.frmDecimal.format(mDiscount);
        tvDiscount.setText(Discount.equals("0.00") ? "" : Discount);
        tvDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This watcher works in onTextChanged rather than afterTextChanged, and it treats
                // an empty field as a discount of 0.
                try {

                    Double Discount = tvDiscount.getText().toString().isEmpty() ? 0 : Double.parseDouble(tvDiscount.getText().toString());
                    ChargeBaseValue(mCount, mPriceToSale, Discount);

                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Selects the entry whose item id equals the stored type; if none matches, the spinner
        // keeps its default selection.
        for (Integer index = 0; index < spDiscountType.getCount(); index++) {
            if (spDiscountType.getItemIdAtPosition(index) == mDiscountType) {
                spDiscountType.setSelection(index);
                break;
            }
        }

        spDiscountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The spinner also reports its initial selection, and this check skips recomputing
                // when the position equals the current type.
                if (mDiscountType != position) {
                    mDiscountType = position;
                    SetSumm();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ImageView ibScales = frmView.findViewById(R.id.Scales);
        // When the configured scale type equals the "no scales" value, the button is disabled and
        // made fully transparent.
        ibScales.setEnabled(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo()));
        ibScales.setImageAlpha((DataCentre.mTypeScales.equals(DataCentre.getScalesNo()) == false ? 255 : 0));
        ibScales.setOnClickListener((v) -> {
            mOnGetWeigth.getWeightTara((weight, tara) -> {
                try {
                    // A weight is taken only when it is positive, differs from the current count
                    // and does not exceed stock. Any exception in the callback is swallowed.
                    if (weight > 0 && mCount.doubleValue() != weight && weight <= mOst) {
                        // A weighed quantity clears scanned marking codes first, as clearing them
                        // sets the count to 1 through ChargeBaseValue.
                        MarkingCodeCountUpdate("");
                        mCount = weight;
                        tvCount.setText(mCount.toString());
                        SetSumm();
                    }
                } catch (Exception E) {
                }
            });
        });

        frmView.findViewById(R.id.ScanMarkingCode).setOnClickListener((v) -> {
            // The scanned code arrives later in onActivityResult.
            DataCentre.StartScanCode(getResources().getString(R.string.ScanMarkingCode));
        });

        frmView.findViewById(R.id.ClearMarkingCode).setOnClickListener((v) -> {
            MarkingCodeCountUpdate("");
        });

        tvScanMarkingCodeCount = frmView.findViewById(R.id.ScanMarkingCodeCount);
        // Shows how many codes are already stored for this line.
        tvScanMarkingCodeCount.setText(((Integer) mListMarkingCode.size()).toString());

        // Collapse either the marking-code panel or the count panel
        if (!mIsMarkingCode) {
            LinearLayout llMarkingCode = frmView.findViewById(R.id.pScanMarkingCode);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) llMarkingCode.getLayoutParams();
            // A height of 0 hides the panel. For marked goods the count panel is hidden, so the
            // count follows the number of scanned codes.
            params1.height = pxFromDp(0);
            llMarkingCode.setLayoutParams(params1);
        } else {
            LinearLayout llCount = frmView.findViewById(R.id.pCount);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) llCount.getLayoutParams();
            params1.height = pxFromDp(0);
            llCount.setLayoutParams(params1);
        }

        // Fills the totals once at start, since the watchers run only on later edits.
        SetSumm();
        tvCount.requestFocusFromTouch();
        return frmView;
    }

    /**
     * Sets the line sum to price times count, for example 100 × 2 = 200. The discount amount is
     * computed only when mDiscount is not negative and stays 0 otherwise. The shown total is the
     * sum minus the discount amount.
     */
    private void SetSumm() {

        mDiscountSumm = 0.0;
        mSUMM = mPriceToSale * mCount;

        if( mDiscount >= 0 )
            mDiscountSumm = AppConstants.getDiscountByPosition( mPriceToSale,  mDiscount,  mDiscountType,  mCount);

        tvDiscountSumm.setText(AppConstants.frmDecimal.format(mDiscountSumm));
        tvSumm.setText(AppConstants.frmDecimal.format(mSUMM));
        tvSummWithDiscount.setText(AppConstants.frmDecimal.format(mSUMM - mDiscountSumm));
    }

    /**
     * A non-empty code is appended and an empty one clears the list. The count then becomes the
     * list size, and an empty list gives 0, which ChargeBaseValue turns into 1.
     */
    private void MarkingCodeCountUpdate(String code) {
        if (!code.isEmpty())
            mListMarkingCode.add(code);
        else
            mListMarkingCode.clear();

        ChargeBaseValue((double) mListMarkingCode.size(), mPriceToSale, mDiscount);
        tvScanMarkingCodeCount.setText(((Integer) mListMarkingCode.size()).toString());
    }

    /**
     * Clamps the count: below 0.001 it becomes 1, then above mOst it becomes mOst. So with mOst 5,
     * a count of 7 becomes 5.0, and with mOst 0.4, a count of 0 becomes 1 and then 0.4. The field
     * is rewritten only when the input was out of range, which stops setText inside the watcher
     * from looping. The paired < and > checks compare the Double values; using == on them would
     * compare objects. SetSumm runs only when a value really changes.
     */
    private void ChargeBaseValue(Double Cnt, Double PriceToSale, Double Discount) {

        Boolean isTransgressionConditions = Cnt < 0.001 || Cnt > mOst;

        Cnt = Cnt.doubleValue() < 0.001 ? 1 : Cnt.doubleValue();
        Cnt = Cnt > mOst ? mOst : Cnt;

        if( (mCount < Cnt) || (Cnt < mCount) ) {  mCount = Cnt;
            if( isTransgressionConditions )
                tvCount.setText(mCount.toString() );
            SetSumm();
        }
        if( (mPriceToSale < PriceToSale) || (PriceToSale < mPriceToSale) ) { mPriceToSale = PriceToSale;
            SetSumm();
        }
        if( (mDiscount < Discount) || (Discount < mDiscount) ) { mDiscount = Discount;
            SetSumm();
        }
    }

    /**
     * Returns an empty string when the input is valid, or newline-separated messages otherwise.
     * The count is re-read from the raw text without clamping, so a typed count above stock is
     * caught here.
     */
    @Override
    public String getRequestOk() {

        String result = "";

        try { mCount = Double.parseDouble(tvCount.getText().toString());
        } catch (Exception e) { }

        if (mCount > mOst) result = getString(R.string.Ost) + "\n";

        if (mSUMM < mDiscountSumm) result += getString(R.string.SummMostDiscount) + "\n";

        // For marked goods, the count must equal the number of scanned codes.
        if (mIsMarkingCode && mCount != mListMarkingCode.size())
            result += getString(R.string.CountGoodsNotEqualsMarkingCodeCount) + "\n";

        return result;
    }

    @Override
    public String getFragmentTag() {
        return "CountEditSale";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot supply weights, because the scales button calls
        // mOnGetWeigth without a null check.
        if (context instanceof scalesInterface.onGetWeigth) {
            mOnGetWeigth = (scalesInterface.onGetWeigth) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onWeigth");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the host reference avoids keeping a detached activity alive.
        mOnGetWeigth = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                IntentResult mIntentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (mIntentResult != null) {
                    if (mIntentResult.getContents() != null) {
                        String code = mIntentResult.getContents();
                        // A repeated code is ignored, so the list holds no duplicates.
                        if (mListMarkingCode.indexOf(code) == -1)
                            MarkingCodeCountUpdate(code);
                        // Reopens the scanner while stock exceeds the number of codes, so with 3
                        // in stock scanning stops after the third code.
                        if (mOst > mListMarkingCode.size())
                            DataCentre.StartScanCode(getResources().getString(R.string.ScanMarkingCode));
                    }
                }
            }
    }


}
