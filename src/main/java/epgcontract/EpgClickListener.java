package epgcontract;

import epgmodel.EpgChannel;
import epgmodel.EpgEvent;

public interface EpgClickListener {

    void onEventClicked(int channelIndex, int program, EpgEvent epgEvent);

    void onChannelClicked(int channelIndex, EpgChannel epgChannel);

    void onResetClicked();
}
