package model;

/**
 * How far a programme on air has gone: progress of max, in minutes.
 */
public class ProgressInfo {

    private final int max;
    private final int progress;

    public ProgressInfo(int max, int progress) {
        this.max = max;
        this.progress = progress;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }
}
