/*
 * A three-value enum that can be passed in a Parcel as a single int holding its ordinal.
 */
package in.nortavan.registrations;

import android.os.Parcel;
import android.os.Parcelable;

public enum GENDER implements Parcelable
{
    MALE,FEMALE,OTHERS;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<GENDER> CREATOR = new Parcelable.Creator<GENDER>()
    {
        public GENDER createFromParcel(Parcel in)
        {
            // Decodes by ordinal, so reordering or inserting constants changes what values already
            // in a parcel decode to.
            return values()[in.readInt()];
        }

        public GENDER[] newArray(int size) {
            return new GENDER[size];
        }
    };



}
