/*
 * Groups string constants in nested interfaces: payment types, a socket message tag and order
 * types.
 */
package com.melrera.goujinbao;

public interface Constants {
    String EXTRA_CALL_TAG = "EXTRA_CALL_TAG";

    interface PaymentType {
        String ALIPAY = "alipay_app";
        String WECHAT = "wechat_app";
    }


    interface SkMessageTag {
        String ORDER_VERIFICATION = "usage";
    }

    /**
     * Each value is one of three order kinds: single item, package, or balance.
     */
    interface OrderType {
        // 单品
        String INDUSTRY = "industry";
        // 套餐
        String PACKAGE = "package";
        // 余额
        String BALANCE = "balance";
    }



}
