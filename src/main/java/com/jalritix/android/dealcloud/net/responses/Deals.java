/*
 * Holds deal records that Gson fills from JSON by their serialized names and that Android can pass
 * between components as a Parcelable. The nested type is written to a Parcel and read back field
 * by field in one fixed order. Its equality and hash rest on the link alone, so two records with
 * the same link count as one in sets and maps.
 */
package com.jalritix.android.dealcloud.net.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Deals
{
	public static class DealTransferObject implements Parcelable
	{
		/**
		 * The empty-string defaults stay when the JSON has no such key, because Gson builds the
		 * object through the no-argument constructor.
		 */
		@SerializedName("link")
		public String link = "";

		@SerializedName("title")
		public String title = "";

		@SerializedName("id")
		public int id;

		@SerializedName("image")
		public String imageUrl = "";

		@SerializedName("source_name")
		public String sourceName = "";

		@SerializedName("price")
		public String price = "";

		@SerializedName("date_expires")
		public String expires = "";

		@SerializedName("discount")
		public String discount = "";

		@SerializedName("area")
		public String area = "";


		public DealTransferObject()
		{
		}

		/**
		 * Reads in exactly the order writeToParcel writes: id first, then the eight strings from
		 * link to area. Changing either order alone scrambles the fields.
		 */
		public DealTransferObject(Parcel parcel)
		{
			id = parcel.readInt();
			link = parcel.readString();
			title = parcel.readString();
			imageUrl = parcel.readString();
			sourceName = parcel.readString();
			price = parcel.readString();
			expires = parcel.readString();
			discount = parcel.readString();
			area = parcel.readString();
		}

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel parcel, int flags)
		{
			parcel.writeInt(id);
			parcel.writeString(link);
			parcel.writeString(title);
			parcel.writeString(imageUrl);
			parcel.writeString(sourceName);
			parcel.writeString(price);
			parcel.writeString(expires);
			parcel.writeString(discount);
			parcel.writeString(area);
		}

		/**
		 * Parcelable requires this so Android can rebuild single instances and arrays of them from
		 * a Parcel.
		 */
		public static final Creator<DealTransferObject> CREATOR = new Creator<DealTransferObject>()
		{
			@Override
			public DealTransferObject createFromParcel(Parcel parcel)
			{
				return new DealTransferObject(parcel);
			}

			@Override
			public DealTransferObject[] newArray(int size)
			{
				return new DealTransferObject[size];
			}
		};

		/**
		 * Two instances are equal when their links are equal (a null link equals only a null link);
		 * hashCode is derived from link to match.
		 */
		@Override
		public boolean equals(Object obj)
		{
			return (obj != null
				&& obj instanceof DealTransferObject
				&& (link == null
					? ((DealTransferObject)obj).link == null
					: link.equals(((DealTransferObject)obj).link)));
		}

		@Override
		public int hashCode()
		{
			return link == null ? 0 : link.hashCode();
		}
	}
}
