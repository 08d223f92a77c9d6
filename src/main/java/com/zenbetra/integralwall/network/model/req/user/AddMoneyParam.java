/*
 * Request parameters that carry one amount, money, on top of what BaseParam supplies.
 */
package com.zenbetra.integralwall.network.model.req.user;

import com.zenbetra.integralwall.network.model.base.BaseParam;

public class AddMoneyParam extends BaseParam {
    private int money;

    public AddMoneyParam(int money) {
        this.money = money;
    }
}
