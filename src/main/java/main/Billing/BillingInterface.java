/*
 * Contract for a billing backend. Init binds it to an activity, CheckSubscribe refreshes the state
 * that getIsSubscribe and getIsInitialized read, HandleActivityResult forwards activity results,
 * and Done releases resources.
 */
package main.Billing;

import android.app.Activity;
import android.content.Intent;

import main.Library.FragmentExt;

public interface BillingInterface {

    public interface onSetSubscriptionIL {
        public void onSetSubscription(String productId);
    }

    public void Init(Activity activity);

    public void CheckSubscribe();

    public Object getListSkuDetails();

    public FragmentExt FramgentSelectSubscribe();

    public void setSubscribe(String productId);

    public boolean getIsSubscribe();

    public boolean getIsInitialized();

    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data);

    public int getSkuCount();

    public void Done();
}
