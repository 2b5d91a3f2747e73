package com.android.core.items;

/**
 * A payment card saved for the user, as parsed by RspUserCards.
 */
public class Card {
    private int cardID;
    private String cardType;
    private String lastDigits;

    public void setCardID(int cardID) {
        this.cardID = cardID;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setLastDigits(String lastDigits) {
        this.lastDigits = lastDigits;
    }
}
