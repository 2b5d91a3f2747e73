/*
 * Collects the branches of a reply into a list created with the object. parseFromRawData appends
 * one Branch per "Results" element, each filled by its parseFromJSON. getBranches returns the list
 * itself, getBranchList an array copy and getTotalBranches its size, while showInfo logs each
 * branch between separator lines.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.Branch;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspVenueBranchesWithLocation extends Response {

    private ArrayList<Branch> branches;

    /**
     * This Class is the response for order VenueBranchesWithLocation.
     */
    public RspVenueBranchesWithLocation() {
        // Created here rather than in the parse, so getBranches and showInfo work on an empty list
        // before any reply is read.
        this.branches = new ArrayList<Branch>();
    }

    /**
     * Getter
     * 
     * @return the branches
     * @category Getter
     */
    public ArrayList<Branch> getBranches() {
        return this.branches;
    }

    public Branch[] getBranchList()
    {
        Branch[] branchList = null;
        if (this.branches != null)
        {
            // A new array holding the same Branch references; replacing its slots does not change
            // the list.
            branchList = new Branch[this.branches.size()];
            for (int i = 0; i < this.branches.size(); i++)
            {
                branchList[i] = this.branches.get(i);
            }
        }

        return branchList;
    }

    @Override
    public int getResponseCode() {

        return 341;
    }

    public int getTotalBranches() {
        return this.branches != null ? this.branches.size() : 0;
    }

    @Override
    public boolean parseFromRawData(byte[] data) throws ParseException {
        try {
            String response = new String(data);

            L.d("RspVenueBranchesWithLocation", "ParseFromRawData", "This is the response: " + response);
            JSONObject j = new JSONObject(response);

            JSONArray results = j.getJSONArray("Results");
            Branch aBranch;

            for (int i = 0; i < results.length(); i++) {

                aBranch = new Branch();
                aBranch.parseFromJSON((JSONObject) results.get(i));
                // Nothing clears the list first, so parsing two replies into one instance keeps
                // the branches of both, and a failure midway keeps those added so far.
                branches.add(aBranch);
            }
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {

        }
        return false;
    }

    public void showInfo() {
        L.d("RspVenueBranchesWithLocation", "", "----------------------------------");
        L.d("RspVenueBranchesWithLocation", "", "Total branches = " + this.branches.size());
        for (int i = 0; i < this.branches.size(); i++) {
            this.branches.get(i).showInfo();
        }
        L.d("RspVenueBranchesWithLocation", "", "----------------------------------");
    }
}
