package epgmodel;

public class EpgChannel {

    private final int channelId;
    private final String name;

    public EpgChannel(int channelId, String name) {
        this.channelId = channelId;
        this.name = name;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }
}
