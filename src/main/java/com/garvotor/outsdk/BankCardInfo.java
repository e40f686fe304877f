/*
 * Holds a bank code, which tests pass to StateParamStore's card-state methods.
 */
package com.garvotor.outsdk;

/**
 * 支付卡信息
 */
public final class BankCardInfo {
    public String bankCode;
}
