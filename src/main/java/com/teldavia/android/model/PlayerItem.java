/*
 * A player entry in the feed that also keeps a running match counter: callers reset it, increment
 * it once per match and read the total. It can be parcelled, carrying only the base feed fields.
 */
package com.teldavia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerItem extends FeedItem implements Parcelable {

    /**
     * Not parcelled, so an unparcelled item starts again at 0.
     */
    private int matchCount = 0;

    public PlayerItem() {
    }

    /**
     * Reads the same six fields in the same order writeToParcel writes them; DetailsUrl is not
     * carried.
     */
    public PlayerItem(Parcel in) {
        this.Type = in.readInt();
        this.ID = in.readString();
        this.ItemID = in.readString();
        this.Name = in.readString();
        this.Position = in.readString();
        this.isMoreItem = in.readInt() == 1 ? true : false;
    }

    public void resetMatchCount() {
        matchCount = 0;
    }

    public void incrementMatchCount() {
        matchCount++;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.Type);
        out.writeString(this.ID);
        out.writeString(this.ItemID);
        out.writeString(this.Name);
        out.writeString(this.Position);
        out.writeInt(this.isMoreItem ? 1 : 0);
    }

    public static final Parcelable.Creator<PlayerItem> CREATOR = new Parcelable.Creator<PlayerItem>() {
        public PlayerItem createFromParcel(Parcel in) {
            return new PlayerItem(in);
        }

        public PlayerItem[] newArray(int size) {
            return new PlayerItem[size];
        }
    };

    /**
     * Returns Name, so converting this object to text shows the player name, or null when Name is
     * unset.
     */
    @Override
    public String toString() {
        return this.Name;
    }
}
