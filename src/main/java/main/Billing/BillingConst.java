/*
 * Billing constants and helpers: d_c_d decodes Base64 text and XORs it with a repeating key, and
 * getLimitGoods computes a fixed limit.
 */
package main.Billing;

import android.util.Base64;

public final class BillingConst {
    public static final int OK_PURCHASE_RESULT = 32459;

    public static String d_c_d(String str, String key) {
        return new String(xorWithKey(base64Decode(str), key.getBytes()));
    }

    private static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }
        return out;
    }

    private static byte[] base64Decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static int getLimitGoods() {
        int goods = Integer.valueOf(4 * 150).intValue();
        // With goods = 600: ln(603.14) ≈ 6.402, times π ≈ 20.11, which rounds to 20.
        return (int) Math.round(Math.log(goods + Math.PI) * Math.PI);
    }
}
