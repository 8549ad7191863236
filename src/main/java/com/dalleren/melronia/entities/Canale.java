package com.dalleren.melronia.entities;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A channel as the guide service lists it.
 */
public class Canale extends JsonEntity {

    public Canale(JSONObject json) {
        super(json);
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

    public static final Creator<Canale> CREATOR = new Creator<Canale>() {
        public Canale createFromParcel(Parcel in) {
            return new Canale(readJson(in));
        }

        public Canale[] newArray(int size) {
            return new Canale[size];
        }
    };
}
