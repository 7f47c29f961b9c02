// Stand-in for TalkingData's game account: each call is recorded by TalkingDataGA.
package com.tendcloud.tenddata;

public class TDGAAccount {
    public enum AccountType {
        ANONYMOUS, REGISTERED, TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountName(String name) {
        TalkingDataGA.record("setAccountName " + accountId + " " + name);
    }

    public void setAccountType(AccountType type) {
        TalkingDataGA.record("setAccountType " + accountId + " " + type);
    }
}
