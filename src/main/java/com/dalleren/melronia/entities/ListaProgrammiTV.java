package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListaProgrammiTV extends ArrayList<ProgrammaTV> implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    public static final Creator<ListaProgrammiTV> CREATOR = new Creator<ListaProgrammiTV>() {
        public ListaProgrammiTV createFromParcel(Parcel in) {
            ListaProgrammiTV lista = new ListaProgrammiTV();
            in.readTypedList(lista, ProgrammaTV.CREATOR);
            return lista;
        }

        public ListaProgrammiTV[] newArray(int size) {
            return new ListaProgrammiTV[size];
        }
    };
}
