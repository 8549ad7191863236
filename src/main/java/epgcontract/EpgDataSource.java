package epgcontract;

import java.util.List;

import epgmodel.EpgChannel;
import epgmodel.EpgEvent;

/**
 * The rows of the grid: a channel each, with its programmes in time order.
 */
public interface EpgDataSource {

    EpgChannel getChannel(int channelIndex);

    int getChannelCount();

    List<EpgEvent> getEvents(int channelIndex);
}
