package com.renmevik.itok.engine;

/**
 * Process-wide profile of the SIP account. The balance is the provider's text, currency sign
 * first, e.g. "$3.456".
 */
public class SipProfile {

    private static final SipProfile instance = new SipProfile();
    private String balance;

    public static SipProfile getInstance() {
        return instance;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
