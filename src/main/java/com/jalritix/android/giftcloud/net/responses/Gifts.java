/*
 * Gift catalogue entries as parsed by Gson and carried in Parcels. BaseGiftTransferObject holds
 * the display and redemption fields. GiftTransferObject extends it with identity, versioning
 * flags, tags and the fixed and variable denominations. The subclass writes the base fields first
 * through super.writeToParcel and reads them first through super(parcel), so both layers share one
 * stream whose order must match on both sides. clone copies an object by writing it to a fresh
 * Parcel and reading it back.
 */
package com.jalritix.android.giftcloud.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Gifts {
    /**
     * String constants for gift state names.
     */
    public static class States {
        public static final String DELIVERED = "Delivered";
        public static final String AWAITING_PAYMENT = "AwaitingPayment";
        public static final String PAYMENT_FAILED = "PaymentFailed";
        public static final String AWAITING_PAYMENT_RELEASE = "AwaitingPaymentRelease";
        public static final String AWAITING_CODE = "AwaitingCode";
        public static final String SCHEDULED_TO_SEND = "ScheduledToSend";
        public static final String SENT = "Sent";
        public static final String OPENED = "Opened";
    }

    public static class BaseGiftTransferObject implements Parcelable {
        @SerializedName("CanRedeemByPrint")
        public boolean canRedeemByPrint = false;
        @SerializedName("CanRedeemInStore")
        public boolean canRedeemInStore = false;
        @SerializedName("CanRedeemOnline")
        public boolean canRedeemOnline = false;
        @SerializedName("Currency")
        public String currency = "";
        @SerializedName("Description")
        public String description = "";

        /**
         * Private, so callers read it through getFacePlate.
         */
        @SerializedName("FacePlateText")
        private String facePlateText = "";

        public String getFacePlate() {
            return facePlateText;
        }

        @SerializedName("FacePlateUrl")
        public String facePlateUrl = "";

        public BaseGiftTransferObject() {
        }

        /**
         * Reads currency, the three redemption flags as ints (1 is true), description, face-plate
         * text and URL, the order writeToParcel uses.
         */
        public BaseGiftTransferObject(Parcel parcel) {
            currency = parcel.readString();

            canRedeemByPrint = parcel.readInt() == 1;
            canRedeemInStore = parcel.readInt() == 1;
            canRedeemOnline = parcel.readInt() == 1;

            description = parcel.readString();

            facePlateText = parcel.readString();
            facePlateUrl = parcel.readString();
        }

        public static final Creator<BaseGiftTransferObject> CREATOR = new Creator<BaseGiftTransferObject>() {
            @Override
            public BaseGiftTransferObject createFromParcel(Parcel in) {
                return new BaseGiftTransferObject(in);
            }

            @Override
            public BaseGiftTransferObject[] newArray(int size) {
                return new BaseGiftTransferObject[size];
            }
        };

        @Override
        public String toString() {
            return "[GiftTransferObject, " + facePlateText + "]";
        }

        /**
         * writeValue records the runtime class name, and readValue looks up that class's CREATOR,
         * so a GiftTransferObject clones into a GiftTransferObject with its denominations and tags
         * rebuilt from the parcel. The position is reset to 0 before reading, and the parcel is
         * recycled only after the copy is built.
         */
        @Override
        public Object clone() {
            Parcel p = Parcel.obtain();
            p.writeValue(this);
            p.setDataPosition(0);
            Object dest = p.readValue(getClass().getClassLoader());
            p.recycle();

            return dest;
        }

		/**
		 * Two objects are equal when they are the exact same class and both the face-plate text
		 * and the URL match.
		 */
		@Override
		public boolean equals(Object arg) {
			boolean result = false;

			if (arg != null && arg.getClass().equals(getClass())){
				BaseGiftTransferObject obj = (BaseGiftTransferObject)arg;
		        boolean isFacePlateText = facePlateText.equals(obj.facePlateText);
		        boolean isFacePlateUrl = facePlateUrl.equals(obj.facePlateUrl);
		        result = isFacePlateText && isFacePlateUrl;
			}
			
			return result;
		}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(currency);

            parcel.writeInt(canRedeemByPrint ? 1 : 0);
            parcel.writeInt(canRedeemInStore ? 1 : 0);
            parcel.writeInt(canRedeemOnline ? 1 : 0);
            parcel.writeString(description);

            parcel.writeString(facePlateText);
            parcel.writeString(facePlateUrl);
        }
    }

    /**
     * Adds identity, versioning and pricing to the base gift.
     */
    public static class GiftTransferObject extends BaseGiftTransferObject implements Parcelable {
        @SerializedName("FixedDenominations")
        public Denominations.FixedDenominationTransferObject[] denominationsFixed;
        @SerializedName("VariableDenomination")
        public Denominations.VariableDenominationTransferObject denominationVariable;
        @SerializedName("GiftId")
        public String id = "";

        @SerializedName("Slug")
        public String slug = "";

        @SerializedName("Version")
        public String version = "";

        @SerializedName("DeprecatedAt")
        public long deprecatedAt = 0;

        @SerializedName("IsAvailable")
        public boolean isAvailable;

        @SerializedName("Live")
        public boolean live = false;

        @SerializedName("Published")
        public boolean published = false;

        @SerializedName("UpdateAvailable")
        public boolean updateAvailable = false;

        @SerializedName("Tags")
        public String[] tags;

        public GiftTransferObject() {
        }

        /**
         * The base fields come first. Fixed denominations and tags each use a leading count that
         * sizes a preallocated array for readTypedArray or readStringArray; a count of 0 or -1
         * leaves the field null. denominationVariable arrives through readParcelable, which
         * restores null when null was written.
         */
        public GiftTransferObject(Parcel parcel) {
            super(parcel);

            int length = parcel.readInt();
            if (length > 0) {
                denominationsFixed = new Denominations.FixedDenominationTransferObject[length];

                parcel.readTypedArray(denominationsFixed, Denominations.FixedDenominationTransferObject.CREATOR);
            }

            denominationVariable = parcel.readParcelable(Denominations.VariableDenominationTransferObject.class.getClassLoader());

            id = parcel.readString();
            slug = parcel.readString();
            version = parcel.readString();
            deprecatedAt = parcel.readLong();
            isAvailable = parcel.readInt() == 1;
            live = parcel.readInt() == 1;
            published = parcel.readInt() == 1;
            updateAvailable = parcel.readInt() == 1;

            length = parcel.readInt();
            if (length > 0) {
                tags = new String[length];

                parcel.readStringArray(tags);
            }
        }

        public static final Creator<GiftTransferObject> CREATOR = new Creator<GiftTransferObject>() {
            @Override
            public GiftTransferObject createFromParcel(Parcel in) {
                return new GiftTransferObject(in);
            }

            @Override
            public GiftTransferObject[] newArray(int size) {
                return new GiftTransferObject[size];
            }
        };

		@Override
		public boolean equals(Object arg) {
			boolean result = false;

			// super.equals already requires the same class and a matching face plate, so two gifts
			// are equal only if those and the gift id all match.
			if (arg != null && arg instanceof GiftTransferObject && super.equals(arg)){
				GiftTransferObject obj = (GiftTransferObject)arg;
		        result = id.equals(obj.id);
			}
			
			return result;
		}

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Layout: base fields, the fixed-denomination count (-1 when null) and array, the variable
         * denomination parcelable, then id, slug, version and deprecatedAt. After those come the
         * four flags as 1/0 ints, then the tag count and tags. The constructor above reads the
         * same sequence.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);

            int length = denominationsFixed != null ? denominationsFixed.length : -1;
            parcel.writeInt(length);
            if (length > 0) parcel.writeTypedArray(denominationsFixed, 0);

            parcel.writeParcelable(denominationVariable, 0);

            parcel.writeString(id);
            parcel.writeString(slug);
            parcel.writeString(version);
            parcel.writeLong(deprecatedAt);
            parcel.writeInt(isAvailable ? 1 : 0);
            parcel.writeInt(live ? 1 : 0);
            parcel.writeInt(published ? 1 : 0);
            parcel.writeInt(updateAvailable ? 1 : 0);

            length = tags != null ? tags.length : -1;
            parcel.writeInt(length);
            if (length > 0) parcel.writeStringArray(tags);
        }
    }
}
