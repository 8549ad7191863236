package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ListaCanali extends ArrayList<Canale> implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this);
    }

    public static final Creator<ListaCanali> CREATOR = new Creator<ListaCanali>() {
        public ListaCanali createFromParcel(Parcel in) {
            ListaCanali lista = new ListaCanali();
            in.readTypedList(lista, Canale.CREATOR);
            return lista;
        }

        public ListaCanali[] newArray(int size) {
            return new ListaCanali[size];
        }
    };
}
