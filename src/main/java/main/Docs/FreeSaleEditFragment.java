/*
 * Edits one free-price sale row. newInstance copies the row's name, price, count, unit and total
 * into arguments and keeps the row in a static field; onCreate loads them into fields;
 * onCreateView shows them and wires the listeners. A change to price, count, received amount,
 * payment type or scale weight runs SetSumm (total = price × count, rounded to cents) and then
 * SetCashBack (change = received − total). onSaveInstanceState reads the values back from the
 * views and writes them into the bundle and into the shared row. getRequestOk validates the edit,
 * and the host activity must implement the good-picker and scales interfaces.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import main.DataCentre;
import main.Library.DataContent;
import main.Library.FragmentExt;
import main.Library.NumberEditText;
import main.Library.AppConstants;
import main.R;
import main.Scales.scalesInterface;

public class FreeSaleEditFragment extends FragmentExt {

  /**
   * Static, so every instance shares it; newInstance replaces it, and onSaveInstanceState writes
   * the edited values back into it when it is not null.
   */
  public static DataContent.DataItem itemEdit;
  private scalesInterface.onGetWeigth mOnGetWeigth;
  private onSelDicGoodIL mSelDicGood;
  private String mName = "";
  private Double mPrice = 0.0;
  private Double mCount = 1.0;
  private String mUnit = "";
  /**
   * mPaySumm is the rounded total, mRecieved the amount handed over, and mCashBack their
   * difference.
   */
  private Double mPaySumm = 0.0;
  private Double mRecieved = 0.0;
  private Double mCashBack = 0.0;
  private TextView tvName, tvCount;
  private NumberEditText tvPrice, tvPaySumm;
  private NumberEditText RecievedSumm;
  private NumberEditText CashBackSumm;
  private RadioGroup TypePayment;

  /**
   * Creates the fragment for editing the given sale row.
   */
  public static FreeSaleEditFragment newInstance(DataContent.DataItem itemEdit) {

    FreeSaleEditFragment fragment = new FreeSaleEditFragment();
    FreeSaleEditFragment.itemEdit = itemEdit;
    Bundle args = new Bundle();

    // The row's field list is read by position: 10 is the name, 3 and 4 the prices, 5 the count, 9
    // the unit and 6 the total. The casts throw ClassCastException if those positions hold
    // anything other than Double; the received and change amounts start at zero.
    args.putString("mName", itemEdit.fldData.get(10).toString());
    args.putDouble("mPrice", (Double) itemEdit.fldData.get(3));
    args.putDouble("mPriceToSale", (Double) itemEdit.fldData.get(4));
    args.putDouble("mCount", (Double) itemEdit.fldData.get(5));
    args.putString("mUnit", itemEdit.fldData.get(9).toString());
    args.putDouble("SUMM", (Double) itemEdit.fldData.get(6));
    args.putDouble("RECIEVED", 0.00);
    args.putDouble("CASHBACK", 0.00);

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A screen the system recreates takes back what onSaveInstanceState saved.
    Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
    if (args != null) {
      mName = args.getString("mName");
      mPrice = args.getDouble("mPrice");
      mCount = args.getDouble("mCount");
      mUnit = args.getString("mUnit");
      mPaySumm = args.getDouble("SUMM");
      mRecieved = args.getDouble("RECIEVED");
      mCashBack = args.getDouble("CASHBACK");
      // A stored total of zero, below zero or NaN is replaced by price × count, e.g. price 12.5
      // and count 3 give 37.5; this value is not rounded until SetSumm runs.
      if (!(mPaySumm > 0)) {
        mPaySumm = mPrice * mCount;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The views are null if no view was created, and each read is guarded; an unreadable name
    // falls back to the FreePrice string, while an unreadable price or count keeps the current
    // field value.
    try {
      mName = tvName.getText().toString();
    } catch (Exception exx) {
      mName = getResources().getString(R.string.FreePrice);
    }
    try {
      mPrice = Double.valueOf(tvPrice.getText().toString());
    } catch (Exception ignored) {
    }
    try {
      mCount = Double.valueOf(tvCount.getText().toString());
    } catch (Exception ignored) {
    }
    try {
      mRecieved = Double.valueOf(RecievedSumm.getText().toString());
    } catch (Exception exx) {
      mRecieved = mPaySumm;
    }
    // SetSumm must run before SetCashBack because the change is computed from the freshly rounded
    // total.
    SetSumm();
    SetCashBack();
    outState.putString("mName", mName);
    outState.putDouble("mPrice", mPrice);
    outState.putDouble("mPriceToSale", mPrice);
    outState.putDouble("mCount", mCount);
    outState.putString("mUnit", mUnit);
    outState.putDouble("SUMM", mPaySumm);
    outState.putDouble("RECIEVED", mRecieved);
    outState.putDouble("CASHBACK", mCashBack);
    outState.putInt("TYPE_PAYMENT", TypePayment.getCheckedRadioButtonId() == R.id.Cash ? AppConstants.tpCash : AppConstants.tpCard);

    //Заполняем поля
    if (itemEdit != null) {
      // Positions 3 and 4 both receive the edited price, and positions 13 and 14 are reset to
      // zero.
      itemEdit.fldData.set(10, mName);
      itemEdit.fldData.set(3, mPrice);
      itemEdit.fldData.set(4, mPrice);
      itemEdit.fldData.set(5, mCount);
      itemEdit.fldData.set(6, mPaySumm);
      itemEdit.fldData.set(13, 0.00);
      itemEdit.fldData.set(14, 0);
    }
  }

  @Override
  public Integer getTableID() {
    return AppConstants.tidDOC_LIST;
  }

  @Override
  public Boolean getAct(Integer act) {
    // True only for the back action and the OK action id.
    return act.equals(AppConstants.actBACK) || act.equals(R.id.action_ok);
  }

  @Override
  public String getTitleActionBar() {
    return getString(R.string.FreePrice);
  }


  @Override
  public Boolean getFabVisible() {
    return false;
  }

  @Override
  public String getFragmentTag() {
    return "FreeSaleEdit";
  }


  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {
    // The layout must contain every id looked up below; the views are kept in fields because the
    // listeners and the private helpers read them later.
    View rootView = inflater.inflate(R.layout.count_edit_free_sale, container,
        false);
    // Наименование
    tvName = rootView.findViewById(R.id.FulllNameInfo);
    tvName.setFilters(AppConstants.filterEditText);
    tvPrice = rootView.findViewById(R.id.Price);
    tvCount = rootView.findViewById(R.id.OstOut);
    tvPaySumm = rootView.findViewById(R.id.PaySumm);
    TextView tvUnit = rootView.findViewById(R.id.Unit);
    RecievedSumm = rootView.findViewById(R.id.RecievedSumm);
    CashBackSumm = rootView.findViewById(R.id.CashBackSumm);
    CashBackSumm.setTextColor(getResources().getColor(R.color.red));
    TypePayment = rootView.findViewById(R.id.TypePayment);

    // The total field allows 18 digits with 2 decimals, and the received and change fields allow 8
    // with 2.
    tvPaySumm.setPrecision(18, 2);
    RecievedSumm.setPrecision(8, 2);
    CashBackSumm.setPrecision(8, 2);
    tvName.setText(mName);
    View GoodSelBtn = rootView.findViewById(R.id.GoodSel);
    // The picker is opened through the host; the chosen good comes back through DataCentre and is
    // applied in onResume.
    GoodSelBtn.setOnClickListener(v -> {
      if (mSelDicGood != null) {
        mSelDicGood.onSelDicGood(AppConstants.tidGOOD);
      }
    });

    tvUnit.setText(mUnit);
    try {
      tvPrice.setText(AppConstants.frmDecimal.format(mPrice));
    } catch (Exception ignored) {
    }
    try {
      tvPaySumm.setText(AppConstants.frmDecimal.format(mPaySumm));
    } catch (Exception ignored) {
    }
    SetSumm();
//Расчет и отображение сдачи
    SetCashBack();
    // A received amount of zero leaves the field empty instead of showing 0.
    if (mRecieved > 0) {
      RecievedSumm.setText(AppConstants.frmDecimal.format(mRecieved));
    }
    try {
      CashBackSumm.setText(AppConstants.frmDecimal.format(mRecieved - mPaySumm));
    } catch (Exception ignored) {
    }

    //Добавить количество
    ImageView ibPlus = rootView.findViewById(R.id.ibPlus);
    ibPlus.setOnClickListener(v -> {
      // Rounding to three decimals stops repeated taps on a fractional count from collecting
      // floating-point error, e.g. 0.25 becomes 1.25.
      mCount = AppConstants.Round(mCount + 1, 3);
      SetSumm();
      //Расчет и отображение сдачи
      SetCashBack();
    });
    //Убавить количество
    ImageView ibMinus = rootView.findViewById(R.id.ibMinus);
    ibMinus.setOnClickListener(v -> {
      // The count never drops to zero or below: 1 stays 1, while 1.5 becomes 0.5.
      if (mCount - 1 > 0) {
        mCount = AppConstants.Round(mCount - 1, 3);
        SetSumm();
        //Расчет и отображение сдачи
        SetCashBack();
      }
    });

    // Fires both when the field gains focus and when it loses it; text that does not parse leaves
    // mCount unchanged, but the sums are still refreshed.
    tvCount.setOnFocusChangeListener((view, b) -> {
      try {
        mCount = Double.valueOf(tvCount.getText().toString());
      } catch (Exception ignored) {
      }
      SetSumm();
      //Расчет и отображение сдачи
      SetCashBack();
    });
    // Returning false lets the default editor action, such as moving focus, still run.
    tvCount.setOnEditorActionListener((v, actionId, event) -> {
      try {
        mCount = Double.valueOf(tvCount.getText().toString());
      } catch (Exception ignored) {
      }
      SetSumm();
      //Расчет и отображение сдачи
      SetCashBack();
      return false;
    });

    tvPrice.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty price is skipped, so the previous value stays. SetSumm also re-reads the text,
        // and if that parse fails the total is left as it was.
        if (tvPrice.getText().toString().length() > 0) {
          try {
            mPrice = Double.valueOf(tvPrice.getText().toString());
            SetSumm();
            //Расчет и отображение сдачи
            SetCashBack();
          } catch (Exception ignored) {
          }
        }
      }
    });
    RecievedSumm.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty received field keeps the previous amount; only the change is recalculated,
        // since the total does not depend on it.
        if (RecievedSumm.getText().toString().length() > 0) {
          try {
            mRecieved = Double.valueOf(RecievedSumm.getText().toString());
            //Расчет и отображение сдачи
            SetCashBack();
          } catch (Exception ignored) {
          }
        }
      }
    });

//Тип оплаты
    Integer check = DataCentre.mTypePaymentDefault.equals(getResources().getStringArray(R.array.TypePaymentDefaulList)[0]) ? R.id.Cash : R.id.Card;
    // Cash is chosen when the default payment setting equals the first entry of
    // TypePaymentDefaulList, otherwise card. SetTypePayment is called directly because check()
    // runs before the change listener is attached.
    TypePayment.check(check);
    SetTypePayment(check);
    TypePayment.setOnCheckedChangeListener((radioGroup, checkedId) -> {
      SetTypePayment(checkedId);
      });
    //Весы
    ImageView Scales = rootView.findViewById(R.id.Scales);
    // When the configured scale type is the no-scales value, the scales button is disabled and
    // fully transparent.
    Scales.setEnabled(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo()));
    Scales.setImageAlpha(!DataCentre.mTypeScales.equals(DataCentre.getScalesNo()) ? 255 : 0);
    Scales.setOnClickListener((view) -> {
      // Only a positive weight replaces the count and triggers a recalculation.
      mOnGetWeigth.getWeightTara((weight, tara) -> {
        if (weight > 0) {
          mCount = weight;
          SetSumm();
          //Расчет и отображение сдачи
          SetCashBack();
        }
      });
    });
    // A zero price shows an empty field, so the user types a price instead of editing 0; focus and
    // the keyboard then go to the price field.
    if (mPrice == 0) {
      tvPrice.setText("");
    }
    tvPrice.requestFocus();
    DataCentre.showVirtualKeyboard(getContext(), tvPrice);
    return rootView;
  }


  /**
   * Cash enables the received field and card disables it. Either way the field is reset to the
   * current total, which fires its watcher and recomputes the change, so the change reads zero
   * until the user enters another amount.
   */
  private void SetTypePayment(Integer checkedId) {
    boolean Cash = (checkedId == R.id.Cash);
    RecievedSumm.setEnabled(Cash);

    RecievedSumm.setText(AppConstants.frmDecimal.format(mPaySumm));
  }


  /**
   * For card payment the received amount is forced to equal the total, so the change is zero. For
   * cash, received 50 with total 37.5 gives 12.5 in green, and received 30 gives −7.5 in red. The
   * TypePayment check covers calls made before the radio group is bound, and the try covers
   * missing views or resources.
   */
  private void SetCashBack() {
    if (TypePayment != null && TypePayment.getCheckedRadioButtonId() != R.id.Cash)
      mRecieved = mPaySumm;

    mCashBack = mRecieved - mPaySumm;
    try {
      CashBackSumm.setText(AppConstants.frmDecimal.format(mCashBack));
      CashBackSumm.setTextColor(getResources().getColor(mCashBack < 0 ? R.color.red : R.color.green));

    } catch (Exception ignored) {
    }
  }

  /**
   * Shows the count, re-reads the price from its field and rounds price × count to cents with
   * Math.round. For example, price 0.333 and count 3 give 0.999; times 100 that is 99.9, which
   * rounds to 100, so the total is 1.0. If the price text does not parse, the remaining steps are
   * skipped and the previous total stays.
   */
  private void SetSumm() {
    try {
      // The count is shown as the raw double, e.g. 2.0, not through the decimal formatter.
      tvCount.setText("" + mCount);
      mPrice = Double.valueOf(tvPrice.getText().toString());
      mPaySumm = Math.round(mPrice * mCount * 100) / 100.0;
      tvPaySumm.setText(AppConstants.frmDecimal.format(mPaySumm));
    } catch (Exception ignored) {
    }
  }

  /**
   * Returns an empty string when the edit is acceptable, otherwise the messages separated by line
   * breaks. It refreshes the change first so the check uses the current received amount. A total
   * of 0.01 or less fails, as does an empty name.
   */
  @Override
  public String getRequestOk() {
    //Расчет и отображение сдачи
    SetCashBack();
    String Result = "";
    if (mCashBack < 0)
      Result = getString(R.string.CashLowerTotal) + "\n";
    if (!(mPaySumm > 0.01))
      Result = getString(R.string.LowerZero) + "\n";

    mName = tvName.getText().toString();
    if (mName.isEmpty())
      Result += getString(R.string.NotFill) + " " + getString(R.string.FullName);
    return Result.trim();
  }

  @Override
  public void onResume() {
    super.onResume();
    // An mIdGood above zero means a good has been picked, so its name and sale price are copied
    // into the fields. Setting the price text fires the price watcher, which recomputes total and
    // change; tvName is null until the view exists.
    if (DataCentre.mIdGood > 0 && tvName != null) {
      tvName.setText(DataCentre.mNameGood);
      tvPrice.setText(AppConstants.frmDecimal.format(DataCentre.mGoodPriceSale));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement both the good-picker and the scales interface, or attaching
    // throws RuntimeException.
    if (context instanceof onSelDicGoodIL) {
      mSelDicGood = (onSelDicGoodIL) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement onSelDicGood");
    }

    if (context instanceof scalesInterface.onGetWeigth) {
      mOnGetWeigth = (scalesInterface.onGetWeigth) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement onWeigth");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Both references are cleared so the fragment holds no reference to the detached activity.
    mSelDicGood = null;
    mOnGetWeigth = null;
  }


  /**
   * Интерфейс для передачи данных о выборе справочника
   */
  public interface onSelDicGoodIL {
    // вызываем на фрагменте списка записей справочника
    void onSelDicGood(Integer TypeGood);
  }
}
