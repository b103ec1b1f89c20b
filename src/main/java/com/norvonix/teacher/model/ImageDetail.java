/*
 * One image of the viewer, made Parcelable so a list of them can travel in an Intent.
 */
package com.norvonix.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片浏览中的一张图片：地址和描述，通过 Intent 的 "arraylist" 传入。
 */
public class ImageDetail implements Parcelable {

	public String imgUrl;
	public String describe;

	@Override
	public int describeContents() {
		// Holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in this order and createFromParcel reads them back in the same order,
		// so a new field must be added at the same place in both.
		dest.writeString(imgUrl);
		dest.writeString(describe);
	}

	public static final Parcelable.Creator<ImageDetail> CREATOR = new Parcelable.Creator<ImageDetail>() {
		@Override
		public ImageDetail createFromParcel(Parcel source) {
			ImageDetail detail = new ImageDetail();
			detail.imgUrl = source.readString();
			detail.describe = source.readString();
			return detail;
		}

		@Override
		public ImageDetail[] newArray(int size) {
			return new ImageDetail[size];
		}
	};
}
