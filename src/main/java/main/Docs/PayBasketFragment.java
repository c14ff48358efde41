/*
 * Shows the payment step for a basket: the total to pay, the amount received and the change, with
 * a cash or card choice. The total arrives through the arguments. Typing in the received field
 * updates the change through SetCashBack, and choosing card locks the received amount to the
 * total. When OK is pressed, the host calls getRequestOk, which re-reads the fields and returns an
 * empty string to proceed or a message that stops it.
 */
package main.Docs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import main.DataCentre;
import main.Library.FragmentExt;
import main.Library.NumberEditText;
import main.Library.AppConstants;
import main.R;

public class PayBasketFragment extends FragmentExt {
    private Double mPaySumm = 0.0;
    private Double mRecieved = 0.0;
    private Double mCashBack = 0.0;
    private NumberEditText PaySumm;
    private NumberEditText RecievedSumm;
    private NumberEditText CashBackSumm;
    private RadioGroup TypePayment;

    @Override
    public Integer getTableID() {
        return AppConstants.tidDOC_LIST;
    }

    @Override
    public Boolean getAct(Integer act) {
        return act.equals(AppConstants.actBACK) || act.equals(R.id.action_ok);
    }

    @Override
    public String getTitleActionBar() {
        return getString(R.string.PayBasket);
    }

    @Override
    public Boolean getFabVisible() {
        return false;
    }

    public static PayBasketFragment newInstance(Double paySumm) {
        PayBasketFragment fragment = new PayBasketFragment();

        Bundle args = new Bundle();
        // Received and change start at 0; onCreate reads all three values back from these
        // arguments.
        args.putDouble("SUMM", paySumm);
        args.putDouble("RECIEVED", 0D);
        args.putDouble("CASHBACK", 0D);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPaySumm = getArguments().getDouble("SUMM");
            mRecieved = getArguments().getDouble("RECIEVED");
            mCashBack = getArguments().getDouble("CASHBACK");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            mRecieved = Double.valueOf(RecievedSumm.getText().toString());
        } catch (Exception ex) {
            // An empty or unparsable received field counts as paid in full, which gives change 0.
            mRecieved = mPaySumm;
        }
        SetCashBack();
        outState.putDouble("SUMM", mPaySumm);
        outState.putDouble("RECIEVED", mRecieved);
        outState.putDouble("CASHBACK", mCashBack);
        outState.putInt("TYPE_PAYMENT", TypePayment.getCheckedRadioButtonId() == R.id.Cash ? AppConstants.tpCash : AppConstants.tpCard);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.pay_basket, container, false);

        PaySumm = rootView.findViewById(R.id.PaySumm);
        CashBackSumm = rootView.findViewById(R.id.CashBackSumm);
        CashBackSumm.setTextColor(getResources().getColor(R.color.red));
        TypePayment = rootView.findViewById(R.id.TypePayment);
        PaySumm.setPrecision(18, 2);
        CashBackSumm.setPrecision(8, 2);

        RecievedSumm = rootView.findViewById(R.id.RecievedSumm);
        RecievedSumm.setPrecision(8, 2);

        // показываем цифры
        PaySumm.setText(AppConstants.frmDecimal.format(mPaySumm));
        if (mRecieved > 0) {
            RecievedSumm.setText(AppConstants.frmDecimal.format(mRecieved));
        }
        // With nothing received yet, this shows minus the total: a total of 150 gives -150, in
        // red.
        CashBackSumm.setText(AppConstants.frmDecimal.format(mRecieved - mPaySumm));

        RecievedSumm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    mRecieved = Double.valueOf(RecievedSumm.getText().toString());
                    SetCashBack();
                } catch (Exception ex) {
                }
            }
        });

        // Cash is chosen when the stored default payment type equals the first entry of
        // TypePaymentDefaulList, and card otherwise. SetTypePayment is called directly because the
        // change listener is attached only afterwards.
        Integer checkedId = DataCentre.mTypePaymentDefault.equals(getResources().getStringArray(R.array.TypePaymentDefaulList)[0]) ? R.id.Cash : R.id.Card;
        TypePayment.check(checkedId);
        SetTypePayment(checkedId);

        TypePayment.setOnCheckedChangeListener((group, buttonId) -> SetTypePayment(buttonId));

        if (mRecieved == 0) {
            // Clearing the field fires the TextWatcher. Its parse of the empty text fails and is
            // swallowed, so mRecieved stays 0.
            RecievedSumm.setText("");
        }
        RecievedSumm.requestFocus();
        DataCentre.showVirtualKeyboard(getContext(), RecievedSumm);
        return rootView;
    }

    // Рассчитываем сдачу
    private void SetCashBack() {
        // Change is received minus total: received 200 on a total of 150 shows 50 in green, and
        // received 100 shows -50 in red.
        Double mCashBackTmp = mRecieved - mPaySumm;
        CashBackSumm.setText(AppConstants.frmDecimal.format(mRecieved - mPaySumm));
        CashBackSumm.setTextColor(getResources().getColor(mCashBackTmp < 0 ? R.color.red : R.color.green));
    }


    // Анализируем, включено ли редактирование полученной суммы
    private void SetTypePayment(Integer checkedId) {
        // Only cash lets the user edit the received amount. Card copies the total text into the
        // field and sets received equal to the total, so the change is 0.
        RecievedSumm.setEnabled(checkedId == R.id.Cash);
        if (checkedId != R.id.Cash) {
            RecievedSumm.setText(PaySumm.getText());
            mRecieved = mPaySumm;
            SetCashBack();
        }
    }

    @Override
    public String getRequestOk() { // переопределяется родителем при событии OK, если возвращается непустая строка, выводится соответствующий диалог и дальнейшее выполнение прерывается
        // Starts with the below-zero message when the total is not positive, and empty otherwise.
        String totalMessage = mPaySumm > 0 ? "" : getString(R.string.LowerZero);
        try {
            mRecieved = Double.valueOf(RecievedSumm.getText().toString());
        } catch (Exception ex) {
            mRecieved = mPaySumm;
        }
        SetCashBack();
        try {
            // Change is read back from the formatted text; if parsing fails, mCashBack keeps its
            // earlier value, which starts at 0 from the arguments.
            mCashBack = Double.parseDouble(CashBackSumm.getText().toString());
        } catch (Exception e) { //наверное эксепшен получиться может
        }

        // A negative change returns the CashLowerTotal message and takes precedence over the total
        // check. For example, a total of 0 with an empty field gives change 0 and returns the
        // LowerZero message.
        return mCashBack >= 0 ? totalMessage : getString(R.string.CashLowerTotal);
    }

    @Override
    public String getFragmentTag() {
        return "PayBasket";
    }

}
