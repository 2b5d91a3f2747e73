/*
 * Parses a paged reply into Branch objects from its "Branches" array and sets nextPage when the
 * "Links" array has any entry. Parsed branches are kept in a private array and handed out by
 * getBranches as a new list, which is empty rather than null when nothing was parsed.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Branch;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBranchesOffer extends BaseResponse {

    //Class Objects
    public boolean nextPage;

    //Objects
    private Branch[] branches;

    public ResponseBranchesOffer(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            JSONArray allBranches = json.getJSONArray("Branches");

            if (allBranches != null && allBranches.length() > 0) {
                // Filling a local array and assigning it only after the loop means a failing entry
                // leaves branches null rather than partly filled.
                Branch[] parsed = new Branch[allBranches.length()];
                for (int i = 0; i < allBranches.length(); i++) {
                    Branch b = new Branch();
                    b.parseFromJSONV3(allBranches.getJSONObject(i));
                    parsed[i] = b;
                }
                branches = parsed;
            }

            //Check if there's a "Next Link"
            JSONArray links = json.getJSONArray("Links");
            // Reached only when "Links" exists; a missing key throws above, leaving nextPage false
            // while branches is already set.
            if (links.length() > 0) {
                nextPage = true;
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public ArrayList<Branch> getBranches() {
        if (branches != null) {
            return new ArrayList<Branch>(Arrays.asList(branches));
        } else {
            // An empty list instead of null lets callers iterate the result without a null check
            // when no branches were parsed.
            return new ArrayList<Branch>();
        }
    }

    public void showInfo() {
        L.d("ResponseBranchesOffer", "INFO", "INFO:");
    }
}
