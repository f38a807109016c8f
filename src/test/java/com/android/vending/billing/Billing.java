package com.android.vending.billing;

/** Test side: lets a test make the billing stand-in paid, and unpaid again. */
public final class Billing {

    private Billing() {
    }

    public static void paid(boolean paid) {
        InAppBillingService.setPaid(paid);
    }
}
