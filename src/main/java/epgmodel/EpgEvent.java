package epgmodel;

/**
 * A programme on the grid; start and end in milliseconds.
 */
public class EpgEvent {

    private final long start;
    private final long end;
    private final String title;
    private final String programKey;

    public EpgEvent(long start, long end, String title, String programKey) {
        this.start = start;
        this.end = end;
        this.title = title;
        this.programKey = programKey;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    /** The same key as the ProgrammaTV of this programme. */
    public String getProgramKey() {
        return programKey;
    }
}
