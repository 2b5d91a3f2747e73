/*
 * Groups the Gson- and Parcel-mapped price shapes of a gift: fixed face values, plain price pairs,
 * a variable min–max range and the discount bands within it. Each Parcelable class writes its
 * fields in one fixed order in writeToParcel and reads them back in that same order in its Parcel
 * constructor, which its CREATOR calls. The two sides must change together, or every later field
 * is misread. ParcelableUtils puts a presence byte before a value so nullable strings and integers
 * survive the round trip. Equality in each class compares only numeric fields.
 */
package com.jalritix.android.giftcloud.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Denominations {
    /**
     * Each helper writes a marker byte before the value: 1 when a value is present, 0 for null.
     * The reader uses that byte to know whether a value follows.
     */
    public static class ParcelableUtils {

        public static void writeStringToParcel(Parcel dest, String arg) {
            if (null != arg) {
                dest.writeByte((byte) 0x01);
                dest.writeString(arg);
            } else {
                dest.writeByte((byte) 0x00);
            }
        }

        /**
         * Reads the marker byte first; any byte other than 1 yields null and consumes nothing
         * more, so this must mirror writeStringToParcel exactly.
         */
        public static String readStringFromParcel(Parcel source) {
            String result = null;
            boolean exists = (source.readByte() == 0x01);
            if (exists) {
                result = source.readString();
            }
            return result;
        }

        /**
         * Same layout as the string helper: byte 1 then the int, or byte 0 alone for null.
         */
        public static void writeIntegerToParcel(Parcel dest, Integer arg) {
            if (null != arg) {
                dest.writeByte((byte) 0x01);
                dest.writeInt(arg);
            } else {
                dest.writeByte((byte) 0x00);
            }
        }

        /**
         * Returns null when the marker is not 1; otherwise reads the int and boxes it.
         */
        public static Integer readIntegerFromParcel(Parcel source) {
            Integer result = null;
            boolean exists = (source.readByte() == 0x01);
            if (exists) {
                result = source.readInt();
            }
            return result;
        }
    }

    /**
     * One fixed price option: the amount on the card and what the buyer pays, plus optional
     * display texts.
     */
    public static class FixedDenominationTransferObject implements Parcelable {
        @SerializedName("FaceValue")
        public double faceValue;
        @SerializedName("SalePrice")
        public double salePrice;
        @SerializedName("FaceName")
        public String faceName;
        @SerializedName("Description")
        public String description;

        public FixedDenominationTransferObject() {
        }

        /**
         * Field order here is faceValue, salePrice, faceName, description, matching writeToParcel;
         * the two strings go through the presence-byte helpers.
         */
        public FixedDenominationTransferObject(Parcel in) {
            faceValue = in.readDouble();
            salePrice = in.readDouble();

            faceName = ParcelableUtils.readStringFromParcel(in);
            description = ParcelableUtils.readStringFromParcel(in);
        }

        public static final Creator<FixedDenominationTransferObject> CREATOR = new Creator<FixedDenominationTransferObject>() {
            @Override
            public FixedDenominationTransferObject createFromParcel(Parcel in) {
                return new FixedDenominationTransferObject(in);
            }

            @Override
            public FixedDenominationTransferObject[] newArray(int size) {
                return new FixedDenominationTransferObject[size];
            }
        };

        /**
         * Two options are equal when face value and sale price match exactly; faceName and
         * description are ignored. The exact class check rejects subclasses.
         */
        @Override
        public boolean equals(Object arg) {
            boolean result = false;

            if (arg != null && arg.getClass().equals(getClass())) {
                FixedDenominationTransferObject obj = (FixedDenominationTransferObject) arg;
                result = faceValue == obj.faceValue &&
                        salePrice == obj.salePrice;
            }

            return result;
        }

        @Override
        public String toString() {
            return "[FixedDenominationTransferObject, faceValue: " + faceValue + ", salePrice: " + salePrice + " ]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeDouble(faceValue);
            out.writeDouble(salePrice);

            ParcelableUtils.writeStringToParcel(out, faceName);
            ParcelableUtils.writeStringToParcel(out, description);
        }
    }

    /**
     * Face value and sale price pair only, parceled as two doubles.
     */
    public static class PriceDenomination implements Parcelable {
        @SerializedName("FaceValue")
        public double faceValue;
        @SerializedName("SalePrice")
        public double salePrice;

        public PriceDenomination() {
            super();
        }

        /**
         * Reads faceValue then salePrice, the order writeToParcel uses.
         */
        public PriceDenomination(Parcel parcel) {
            super();

            faceValue = parcel.readDouble();
            salePrice = parcel.readDouble();
        }

        public static final Creator<PriceDenomination> CREATOR = new Creator<PriceDenomination>() {
            @Override
            public PriceDenomination createFromParcel(Parcel parcel) {
                return new PriceDenomination(parcel);
            }

            @Override
            public PriceDenomination[] newArray(int i) {
                return new PriceDenomination[i];
            }
        };

		/**
		 * Equality uses the same exact double comparison of both prices.
		 */
		@Override
		public boolean equals(Object arg) {
			boolean result = false;
			
			if (arg != null && arg.getClass().equals(getClass())){
				PriceDenomination obj = (PriceDenomination)arg;
		        result = faceValue == obj.faceValue &&
		        		 salePrice == obj.salePrice;
			}
			
			return result;
		}

        @Override
        public String toString() {
            return "[FixedDenominationTransferObject, faceValue: " + faceValue + ", salePrice: " + salePrice + " ]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeDouble(faceValue);
            out.writeDouble(salePrice);
        }
    }

    /**
     * Variable amount range with its optional discount bands.
     */
    public static class VariableDenominationTransferObject implements Parcelable {
        @SerializedName("DiscountsRanges")
        public DiscountRange[] discounts;
        @SerializedName("Maximum")
        public double maximum;
        @SerializedName("Minimum")
        public double minimum;

        public VariableDenominationTransferObject() {
        }

        /**
         * The two bounds are read maximum first, matching writeToParcel. The length int that
         * follows sizes the array that readTypedArray fills, because that call needs an array
         * already allocated at the written length. For a length of 0 or -1 nothing more is read,
         * and discounts stays null.
         */
        public VariableDenominationTransferObject(Parcel in) {
            maximum = in.readDouble();
            minimum = in.readDouble();

            int length = in.readInt();
            if (length > 0) {
                discounts = new DiscountRange[length];

                in.readTypedArray(discounts, DiscountRange.CREATOR);
            }
        }

        public static final Creator<VariableDenominationTransferObject> CREATOR = new Creator<VariableDenominationTransferObject>() {
            @Override
            public VariableDenominationTransferObject createFromParcel(Parcel in) {
                return new VariableDenominationTransferObject(in);
            }

            @Override
            public VariableDenominationTransferObject[] newArray(int size) {
                return new VariableDenominationTransferObject[size];
            }
        };

        /**
         * Only the bounds are compared; the discount bands do not affect equality.
         */
        @Override
        public boolean equals(Object arg) {
            boolean result = false;

            if (arg != null && arg.getClass().equals(getClass())) {
                VariableDenominationTransferObject obj = (VariableDenominationTransferObject) arg;
                result = maximum == obj.maximum &&
                        minimum == obj.minimum;
            }

            return result;
        }

        @Override
        public String toString() {
            return "[VariableDenominationTransferObject (" + minimum + ", " + maximum + ") ]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The length is -1 for a null array and the actual count otherwise, and the typed array is
         * written only when the count is positive. For example, two bands write 2 and then the
         * typed array. An empty array writes 0 and comes back as null, just like a null one.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeDouble(maximum);
            out.writeDouble(minimum);

            int length = discounts != null ? discounts.length : -1;
            out.writeInt(length);
            if (length > 0) out.writeTypedArray(discounts, 0);
        }
    }

    /**
     * One discount band over an amount range, given as a percentage and a value.
     */
    public static class DiscountRange implements Parcelable {
        @SerializedName("Maximum")
        public double maximum;
        @SerializedName("Minimum")
        public double minimum;
        /**
         * Percentage and value start at 0.0. Gson builds this class through its public no-arg
         * constructor, so 0.0 is kept when the JSON key is absent.
         */
        @SerializedName("Percentage")
        public double percentage = 0.0;

        @SerializedName("Value")
        public double value = 0.0;

        public DiscountRange() {
            super();
        }

        /**
         * Reads maximum, minimum, percentage, value, the order writeToParcel uses.
         */
        public DiscountRange(Parcel parcel) {
            super();

            maximum = parcel.readDouble();
            minimum = parcel.readDouble();
            percentage = parcel.readDouble();

            value = parcel.readDouble();
        }

        public static final Creator<DiscountRange> CREATOR = new Creator<DiscountRange>() {
            @Override
            public DiscountRange createFromParcel(Parcel parcel) {
                return new DiscountRange(parcel);
            }

            @Override
            public DiscountRange[] newArray(int i) {
                return new DiscountRange[i];
            }
        };

        /**
         * The value field is not part of equality, so two bands with the same bounds and
         * percentage are equal.
         */
        @Override
        public boolean equals(Object arg) {
            boolean result = false;

            if (arg != null && arg.getClass().equals(getClass())) {
                DiscountRange obj = (DiscountRange) arg;
                result = maximum == obj.maximum &&
                        minimum == obj.minimum &&
                        percentage == obj.percentage;
            }

            return result;
        }

        @Override
        public String toString() {
            return "[DiscountRange (" + minimum + ", " + maximum + ") " + percentage + "% ]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            out.writeDouble(maximum);
            out.writeDouble(minimum);
            out.writeDouble(percentage);

            out.writeDouble(value);
        }
    }
}
