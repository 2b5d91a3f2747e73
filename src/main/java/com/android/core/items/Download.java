/*
 * Holds one offer download record: buildFromJson fills it from a server JSON object, the
 * Parcelable methods let it be passed inside an Android Parcel, and cleanObject drops its strings
 * and nested codes. The nested Code objects are built, logged, cleared and parcelled by calling
 * Code's own methods at the matching step.
 */
package com.android.core.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.core.general.L;
import com.base.android.library.utils.BaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Contains info for offer download
 */

public class Download implements Parcelable {
    private long offerDownloadId;
    private long branchId;
    private long offerId;
    private String downloadDate;
    private String downloadCode;
    /**
     * Stays null unless the JSON carried a non-empty Codes array or a parcel restored one.
     */
    private Code[] codes;
    /**
     * Taken only from the first entry of RedemptionsList, so later redemptions are not kept.
     */
    private String redemptionDate;

    public Download() {
    }

    /**
     * Required keys are read first. If any key is missing or has the wrong type, the JSONException
     * is caught below and the caller sees no exception. Fields set before the failing key keep
     * their new values, and the rest keep their old ones.
     */
    public void buildFromJson(JSONObject data) throws JSONException {
        try {
            offerDownloadId = data.getLong("OfferDownloadID");
            branchId = data.getLong("BranchID");
            offerId = data.getLong("OfferID");
            downloadCode = data.getString("DownloadCode");
            downloadDate = BaseUtils.convertDateStringToDDMMYY(data.getString("DownloadDate"));
            // optJSONArray returns null when the key is absent or not an array, so a missing list
            // leaves redemptionDate unchanged.
            if (data.optJSONArray("RedemptionsList") != null) {
                JSONArray redemptionsList = data.optJSONArray("RedemptionsList");
                if (redemptionsList.length() > 0) {
                    redemptionDate = BaseUtils.convertDateStringToDDMMYY((((JSONObject) redemptionsList.get(0)).getString("RedemptionDate")));
                }
            }
            if (data.optJSONArray("Codes") != null) {
                JSONArray codes = data.getJSONArray("Codes");
                // An empty Codes array leaves this.codes as it was instead of allocating a
                // zero-length array.
                if (codes.length() > 0) {
                    this.codes = new Code[codes.length()];
                    for (int i = 0; i < codes.length(); i++) {
                        Code code = new Code();
                        code.buildFromJson(codes.getJSONObject(i));
                        this.codes[i] = code;
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public Download(Parcel in) {
        readFromParcel(in);
    }

    public long getOfferDownloadId() {
        return offerDownloadId;
    }

    public void setOfferDownloadId(long offerDownloadId) {
        this.offerDownloadId = offerDownloadId;
    }

    public long getBranchId() {
        return branchId;
    }

    public void setBranchId(long branchId) {
        this.branchId = branchId;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getDownloadCode() {
        return downloadCode;
    }

    public void setDownloadCode(String downloadCode) {
        this.downloadCode = downloadCode;
    }

    public String getRedemptionDate() {
        return redemptionDate;
    }

    public void setRedemptionDate(String redemptionDate) {
        this.redemptionDate = redemptionDate;
    }

    public Code[] getCodes() {
        return codes;
    }

    /**
     * Only the string and array references are cleared, and the three ids keep their values. Each
     * Code is cleaned before the array reference is dropped.
     */
    public void cleanObject() {
        this.downloadCode = null;
        this.downloadDate = null;
        this.redemptionDate = null;
        if (this.codes != null) {
            for (Code code : codes) {
                code.cleanObject();
            }
        }
        this.codes = null;
    }

    public void showInfo() {
        L.d("Download", "showInfo", "OfferDownloadId: " + offerDownloadId + " BranchId: " + branchId + " OfferId: " + offerId);
        L.d("Download", "showInfo", "DownloadDate: " + downloadDate + " DownloadCode: " + downloadCode + " RedemptionDate " + redemptionDate);
        if (codes != null) {
            for (Code code : codes) {
                code.showInfo();
            }
        }
    }

    public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly, because Parcel values are read back
        // by position. writeTypedArray records a null array so that createTypedArray can return
        // null.
        dest.writeLong(offerDownloadId);
        dest.writeLong(branchId);
        dest.writeLong(offerId);
        dest.writeString(downloadDate);
        dest.writeString(downloadCode);
        dest.writeString(redemptionDate);
        dest.writeTypedArray(codes, flags);
    }

    /**
     * Reads in the same order as writeToParcel, so a new field has to be added at the same
     * position in both.
     */
    public void readFromParcel(Parcel in) {
        offerDownloadId = in.readLong();
        branchId = in.readLong();
        offerId = in.readLong();
        downloadDate = in.readString();
        downloadCode = in.readString();
        redemptionDate = in.readString();
        codes = in.createTypedArray(Code.CREATOR);
    }
}
