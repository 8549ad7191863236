package com.dalleren.melronia.entities;

/**
 * One row of a day's timeline; times in milliseconds.
 */
public class ProgrammaTVTimeline {

    private int idCanale;
    private String nome;
    private int idProgramma;
    private String tipologia;
    private String genere;
    private long epochStart;
    private long epochEnd;

    public int getIdCanale() { return idCanale; }
    public void setIdCanale(int idCanale) { this.idCanale = idCanale; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public int getIdProgramma() { return idProgramma; }
    public void setIdProgramma(int idProgramma) { this.idProgramma = idProgramma; }
    public String getTipologia() { return tipologia; }
    public void setTipologia(String tipologia) { this.tipologia = tipologia; }
    public String getGenere() { return genere; }
    public void setGenere(String genere) { this.genere = genere; }
    public long getEpochStart() { return epochStart; }
    public void setEpochStart(long epochStart) { this.epochStart = epochStart; }
    public long getEpochEnd() { return epochEnd; }
    public void setEpochEnd(long epochEnd) { this.epochEnd = epochEnd; }
}
