// Stand-in for the AnyThink SDK's ATBiddingResult (com.anythink.core.api): the outcome of a client-side bid.
package com.anythink.core.api;

public class ATBiddingResult {
    public final boolean isSuccess;
    public final double price;

    private ATBiddingResult(boolean isSuccess, double price) {
        this.isSuccess = isSuccess;
        this.price = price;
    }

    public static ATBiddingResult success(double price, String token, ATBiddingNotice biddingNotice,
                                          ATAdConst.CURRENCY currency) {
        return new ATBiddingResult(true, price);
    }

    public static ATBiddingResult fail(String errorMsg) {
        return new ATBiddingResult(false, 0);
    }
}
