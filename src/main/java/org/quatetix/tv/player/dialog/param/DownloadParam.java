package org.quatetix.tv.player.dialog.param;

import org.quatetix.tv.player.api.cache.StreamFileFormat;
import org.quatetix.tv.player.model.data.Region;

/**
 * The region whose data file is downloaded; the parsed file is the result once the download succeeds.
 */
public class DownloadParam extends DialogParam {

    private final Region region;

    private StreamFileFormat result;

    public DownloadParam(Region region) {
        this.region = region;
    }

    public Region getRegion() {
        return region;
    }

    public StreamFileFormat getResult() {
        return result;
    }

    public void setResult(StreamFileFormat result) {
        this.result = result;
    }
}
