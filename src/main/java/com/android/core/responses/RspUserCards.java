/*
 * Builds an array of Card objects from a reply's "Results" array, copying three fields from each
 * element. The outcome flag is logged before it is returned, and getCards exposes the array.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.Card;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any response class that that inherits {@link Response}.
 */
public class RspUserCards extends Response {
    private Card[] cards;

    /**
     * The constructor of the {@link RspUserCards}.
     */
    public RspUserCards() {

    }

    @Override
    public final int getResponseCode() {
        return 377;
    }

    @Override
    public boolean parseFromRawData(byte[] data) throws ParseException {
        boolean ret = false;
        try {
            String response = new String(data);
            L.d("RspUserCards", "ParseFromRawData", "This is the response: " + response);

            JSONObject j = new JSONObject(response);
            JSONArray results = j.getJSONArray("Results");
            // Allocated before the loop, so a failure at element 2 leaves cards[0] and cards[1]
            // filled and the rest null.
            cards = new Card[results.length()];

            for (int i = 0; i < results.length(); i++) {

                Card card = new Card();
                // Each element must carry CardID as an int, and CardType and LastDigits as values
                // readable as strings; any missing key throws and makes the parse return false.
                card.setCardID(((JSONObject) results.get(i)).getInt("CardID"));
                card.setCardType(((JSONObject) results.get(i)).getString("CardType"));
                card.setLastDigits(((JSONObject) results.get(i)).getString("LastDigits"));

                cards[i] = card;
            }

            ret = true;
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        } catch (OutOfMemoryError error) {

        }

        // Logged on every path, including the OutOfMemoryError path, where ret is still false.
        L.d("RspUserCards", "ParseFromRawData", "Return " + ret);
        return ret;
    }

    /**
     * Getter
     * 
     * @return return the cards
     * @category Getter
     */
    public Card[] getCards() {
        return cards;
    }

}
