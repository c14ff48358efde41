/*
 * Edits the quantity of one position in an Abolition document, with the stock figure as the upper
 * limit. newInstance copies the name, prices, quantity, unit and stock from the item's fldData
 * into the arguments and keeps the item in the static itemEdit; onCreate reads those arguments
 * back into fields. The count can be changed with the plus and minus buttons, by typing, or by a
 * scale reading from the host's onGetWeigth, and each route keeps it at or below mOst.
 * getRequestOk checks the shown value again before confirmation, and onSaveInstanceState writes
 * the count back into the item.
 */
package main.Docs;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.AppConstants;
import main.R;
import main.Scales.scalesInterface;

public class CountEditAbolutionFragment extends FragmentExt {

    private String mName = "";
    private Double mPriceSelling = 0.00;
    private Double mPrice = 0.00;
    private Double mCount = 0.00;
    private String mUnit = "";
    private Double mOst = 0.00;
    /**
     * Static, so each newInstance call replaces the edited item, and every instance of this
     * fragment writes to the latest one.
     */
    public static DataContent.DataItem itemEdit;
    private scalesInterface.onGetWeigth mOnGetWeigth;
    private View view;
    private TextView tvCount;

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC;
    }

    @Override
    public Boolean getAct(Integer fct) {
        // Only the back action and the OK action are enabled on this screen.
        return ((fct == AppConstants.actBACK) || (fct == R.id.action_ok));
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.EditPosition) + " (" + getString(R.string.Abolition) + ")";
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    public CountEditAbolutionFragment() {
    }

    public static CountEditAbolutionFragment newInstance(DataContent.DataItem item) {
        CountEditAbolutionFragment fragment = new CountEditAbolutionFragment();
        itemEdit = item;
        Bundle args = new Bundle();
        args.putString("mName", item.fldData.get(10).toString());
        args.putDouble("mPrice", (Double) item.fldData.get(3));
        args.putDouble("mPriceSelling", (Double) item.fldData.get(4));
        args.putDouble("mCount", (Double) item.fldData.get(5));
        args.putString("mUnit", item.fldData.get(9).toString());
        // Field 15 becomes mOst, the upper limit checked by every count change below.
        args.putDouble("mOst", (Double) item.fldData.get(15));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mName = getArguments().getString("mName");
            mPrice = getArguments().getDouble("mPrice");
            mPriceSelling = getArguments().getDouble("mPriceSelling");
            mCount = getArguments().getDouble("mCount");
            mUnit = getArguments().getString("mUnit");
            mOst = getArguments().getDouble("mOst");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try {
            mCount = Double.valueOf(tvCount.getText().toString());
        }
        catch (Exception ignored){};
        try {
            mCount = Double.valueOf(tvCount.getText().toString());
        }
        catch (Exception ignored){};
        // Writing the text back fires the text watcher once more with the same value.
        tvCount.setText("" + mCount);

        outState.putString("mName", mName);
        outState.putDouble("mPrice", mPrice);
        outState.putDouble("mPriceSelling", mPriceSelling);
        outState.putDouble("mCount", mCount);
        outState.putString("mUnit", mUnit);
        // Saving state also commits the current count and its sum into fields 5 and 6 of the edited
        // item.
        if (itemEdit == null) return; // a screen the system restored after the process ended has no item
        itemEdit.fldData.set(5, mCount);
        // For example, a selling price of 12.50 and a count of 3 store 37.50 in field 6;
        // BasketListAdapter then shows that value minus the discount.
        itemEdit.fldData.set(6, AppConstants.Round(mPriceSelling * mCount, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.count_edit_abolution, container, false);

        // Количество
        tvCount = view.findViewById(R.id.OstOut);
        ((TextView) view.findViewById(R.id.FulllNameInfo)).setText(mName);
        ((TextView) view.findViewById(R.id.CurrentCount)).setText(AppConstants.frmDecimal.format(mOst));
        ((TextView) view.findViewById(R.id.LastPricePurchase)).setText(AppConstants.frmDecimal.format(mPrice));
        ((TextView) view.findViewById(R.id.PriceSelling)).setText(AppConstants.frmDecimal.format(mPriceSelling));
        ((TextView) view.findViewById(R.id.Unit)).setText(mUnit);
        tvCount.setText("" + mCount);

        view.findViewById(R.id.ibPlus).setOnClickListener((View v) -> {
            // The plus button only steps up when the result stays within stock. With a count of
            // 2.5 and stock of 3, the press is ignored because 3.5 > 3.
            if ((mCount + 1.00) <= mOst) {
                mCount = AppConstants.Round(mCount + 1.00, 3);
                tvCount.setText("" + mCount);
            }
        });
        view.findViewById(R.id.ibMinus).setOnClickListener((View v) -> {
            // The minus button needs the result to stay above zero, so a count of 1.0 cannot go
            // lower, while 1.5 becomes 0.5. Rounding to 3 places trims floating-point error.
            if ((mCount - 1.00) > 0) {
                mCount = AppConstants.Round(mCount - 1.00, 3);
                tvCount.setText("" + mCount);
            }
        });
        tvCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Text that cannot be parsed, such as an empty field, throws and is ignored,
                    // and mCount keeps its value.
                    Double typedCount = Double.valueOf(tvCount.getText().toString());
                    // mCount != typedCount compares Double objects by reference, so this is nearly
                    // always true. Values above stock are reverted to the current count, which
                    // re-triggers this watcher once.
                    if ((mCount != typedCount) && (typedCount <= mOst)) {
                        mCount = typedCount;
                    } else
                        tvCount.setText( "" + String.valueOf(mCount));
                } catch (Exception ex) {
                }
            }
        });

        // Весы
        ImageView ibScales = view.findViewById(R.id.Scales);
        // The scale icon is enabled and visible only when the configured scale type differs from
        // getScalesNo(); alpha 0 hides it.
        ibScales.setEnabled(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo()));
        ibScales.setImageAlpha(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo()) ? 255 : 0);
        ibScales.setOnClickListener((View v) -> {
            mOnGetWeigth.getWeightTara((Weigth, Tara) -> {
                try {
                    // A reading is accepted only if it is above zero, differs from the current
                    // count and is within stock. The text is rewritten either way, so it always
                    // shows the count that was kept.
                    if (((Weigth > 0.00) && (mCount.doubleValue() != Weigth) && (Weigth <= mOst)))
                        mCount = Weigth;
                    tvCount.setText("" + mCount);
                } catch (Exception ex) {
                }
            });
        });


        tvCount.requestFocusFromTouch();
        return view;
    }

    @Override
    public String getRequestOk() {
        try {
            // The shown text is parsed again before the check. If it cannot be parsed, mCount
            // keeps its last value.
            mCount = Double.valueOf(tvCount.getText().toString());
        } catch (Exception ex) {
        }
        String mRequest = "";
        // Returns the Ost string when the count exceeds stock, and an empty string otherwise.
        if (mCount > mOst) {
            mRequest = getString(R.string.Ost);
        }
        return mRequest;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement scalesInterface.onGetWeigth or attaching throws, because the
        // scale button calls it without a null check.
        if (context instanceof scalesInterface.onGetWeigth) {
            mOnGetWeigth = (scalesInterface.onGetWeigth) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement onWeigth");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnGetWeigth = null;
    }

    @Override
    public String getFragmentTag() {
        return "CountEditAbolution";
    }
}
