// Stand-in for the AnyThink SDK's ATBiddingNotice (com.anythink.core.api): win/loss notices of a bid.
package com.anythink.core.api;

public interface ATBiddingNotice {
}
