// Stands in for the gift entry of the maker's app-wall library (com.prisario.appwall), which cannot
// be had: one promoted app, written from this app's calls. Entries travel to GiftDisplayActivity
// inside intents, so it is Parcelable.
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One promoted app: its package, title, details text and icon, with the installed and clicked
 * flags. Two entries are equal when they promote the same package.
 */
public class GiftEntity implements Parcelable {
    private String packageName;
    private String title;
    private String details;
    private String iconPath;
    private boolean installed;
    private boolean clicked;

    public GiftEntity(String packageName, String title, String details, String iconPath) {
        this.packageName = packageName;
        this.title = title;
        this.details = details;
        this.iconPath = iconPath;
    }

    protected GiftEntity(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        details = in.readString();
        iconPath = in.readString();
        installed = in.readInt() != 0;
        clicked = in.readInt() != 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getIconPath() {
        return iconPath;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftEntity)) {
            return false;
        }
        String other = ((GiftEntity) o).packageName;
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(iconPath);
        dest.writeInt(installed ? 1 : 0);
        dest.writeInt(clicked ? 1 : 0);
    }

    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };
}
