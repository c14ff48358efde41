/*
 * Checks the Paycard driver's call order as a caller uses it: create with the application, put the
 * parameters, call Authorization or Execute, read the results, then destroy. Calls made before
 * create or after destroy are expected to report a non-zero result code.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.obvonex.drivers.paycard.Paycard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card-payment driver front, as a caller uses it, against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaycardTest {

    @Test
    public void paymentIsAuthorized() {
        Paycard paycard = new Paycard();
        paycard.create(RuntimeEnvironment.getApplication());
        paycard.put_OperationType(1);
        paycard.put_Sum(150.5);
        paycard.put_Currency("643");
        // A return of 0 from Authorization and a result code of 0 mark success, with an auth code
        // and a reference number filled in.
        assertEquals(0, paycard.Authorization());
        assertEquals(0, paycard.get_ResultCode());
        assertFalse(paycard.get_AuthCode().isEmpty());
        assertFalse(paycard.get_ReferenceNumber().isEmpty());
        assertEquals(150.5, paycard.get_Sum(), 0);
        paycard.destroy();
        // After destroy, the result code read back is non-zero.
        assertNotEquals(0, paycard.get_ResultCode());
    }

    @Test
    public void badParameterAndCallBeforeCreateAreReported() {
        Paycard paycard = new Paycard();
        // Even a setter called before create reports a failure along with a description.
        paycard.put_Sum(10);
        assertNotEquals(0, paycard.get_ResultCode());
        assertFalse(paycard.get_ResultDescription().isEmpty());

        paycard.create(RuntimeEnvironment.getApplication());
        paycard.put_OperationType(1);
        paycard.put_Sum(0);
        // A zero sum is rejected: Execute returns non-zero, the bad parameter is named Sum, and
        // the auth code stays empty.
        assertNotEquals(0, paycard.Execute());
        assertNotEquals(0, paycard.get_ResultCode());
        assertEquals("Sum", paycard.get_BadParamDescription());
        assertEquals("", paycard.get_AuthCode());
        paycard.destroy();
    }
}
