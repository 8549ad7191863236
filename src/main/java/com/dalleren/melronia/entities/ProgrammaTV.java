package com.dalleren.melronia.entities;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A programme with all that its detail page shows, kept as the guide service's JSON object, which
 * is also how it is parcelled and saved.
 */
public class ProgrammaTV extends JsonEntity {

    public ProgrammaTV(JSONObject json) {
        super(json);
    }

    /** The same key as the timeline's EpgEvent of this programme. */
    public String getProgramKey() {
        return getIdCanale() + "_" + json.optInt("idProgramma");
    }

    public int getIdCanale() { return json.optInt("idCanale"); }
    public int getChannelId() { return getIdCanale(); }
    public String getNomeCanale() { return json.optString("nomeCanale"); }
    public String getTitolo() { return json.optString("titolo"); }
    public String getTitle() { return getTitolo(); }
    public String getSottotitolo() { return json.optString("sottotitolo"); }
    public String getData() { return json.optString("data"); }
    public String getStartDate() { return getData(); }
    public String getDataFine() { return json.optString("dataFine"); }
    public String getEndDate() { return getDataFine(); }
    public String getOraInizio() { return json.optString("oraInizio"); }
    public String getStartTime() { return getOraInizio(); }
    public String getOraFine() { return json.optString("oraFine"); }
    public String getEndTime() { return getOraFine(); }
    public String getGenre() { return json.optString("genere"); }
    public String getSubGenre() { return json.optString("sottogenere"); }
    public char getBollino() { return (json.optString("bollino") + " ").charAt(0); }
    public float getVoto() { return (float) json.optDouble("voto", 0); }
    public float getValutazione() { return (float) json.optDouble("valutazione", -1); }
    public String getDescrizione() { return json.optString("descrizione"); }
    public String getStagione() { return json.optString("stagione"); }
    public String getEpisodio() { return json.optString("episodio"); }
    public int getAnno() { return json.optInt("anno"); }
    public String getNazione() { return json.optString("nazione"); }
    public String getRegista() { return json.optString("regista"); }
    public String getCast() { return json.optString("cast"); }
    public int getNumeroPuntate() { return json.optInt("numeroPuntate"); }
    public String getIdPuntate() { return json.optString("idPuntate"); }
    public String getLinkImmagine() { return json.optString("linkImmagine"); }
    /** null when the programme has no poster. */
    public String getLinkLocandina() { return json.has("linkLocandina") ? json.optString("linkLocandina") : null; }
    public String getLinkTrailer() { return json.optString("linkTrailer"); }
    public String getLinkWeb() { return json.optString("linkWeb"); }
    public String getLinkMymovies() { return json.optString("linkMymovies"); }

    public static final Creator<ProgrammaTV> CREATOR = new Creator<ProgrammaTV>() {
        public ProgrammaTV createFromParcel(Parcel in) {
            return new ProgrammaTV(readJson(in));
        }

        public ProgrammaTV[] newArray(int size) {
            return new ProgrammaTV[size];
        }
    };
}
