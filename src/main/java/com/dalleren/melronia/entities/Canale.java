package com.dalleren.melronia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel as the guide service lists it.
 */
public class Canale implements Parcelable {

    private final JSONObject json;

    public Canale(JSONObject json) {
        this.json = json;
    }

    public int getId() {
        return json.optInt("id");
    }

    public String getNome() {
        return json.optString("nome");
    }

    public String getName() {
        return getNome();
    }

    /** Hex colour without '#', "" when none. */
    public String getColor() {
        return json.optString("colore");
    }

    public String getGruppo() {
        return json.optString("gruppo");
    }

    public int getLcn() {
        return json.optInt("lcn");
    }

    public boolean isHidden() {
        return json.optBoolean("nascosto");
    }

    /** The channel's live page, "" when none. */
    public String getUrlPaginaDiretta() {
        return json.optString("urlDiretta");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    public static final Creator<Canale> CREATOR = new Creator<Canale>() {
        public Canale createFromParcel(Parcel in) {
            try {
                return new Canale(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public Canale[] newArray(int size) {
            return new Canale[size];
        }
    };
}
