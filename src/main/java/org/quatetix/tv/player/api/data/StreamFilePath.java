/*
 * Holds one path and one version name for each of three stream types: LIVE, VOD and SERIES, with
 * VOD stored in the movie fields. The type-keyed methods choose the field by comparing the type.
 * For null or any other type, the setters do nothing and the getters return null.
 */
package org.quatetix.tv.player.api.data;

import org.quatetix.tv.support.enums.StreamType;

/**
 * Version names are reachable only through the type-keyed methods, while paths also have per-field
 * accessors that share the same fields.
 */
public class StreamFilePath {
    private String livePath;
    private String moviePath;
    private String seriesPath;
    private String liveVersionName;
    private String movieVersionName;
    private String seriesVersionName;

    public void setPath(StreamType type, String path) {
        if (type == StreamType.LIVE)
            livePath = path;
        else if (type == StreamType.VOD)
            moviePath = path;
        else if (type == StreamType.SERIES)
            seriesPath = path;
    }

    public String getPath(StreamType type) {
        if (type == StreamType.LIVE)
            return livePath;
        else if (type == StreamType.VOD)
            return moviePath;
        else if (type == StreamType.SERIES)
            return seriesPath;
        return null;
    }

    public void setVersionName(StreamType type, String name) {
        if (type == StreamType.LIVE)
            liveVersionName = name;
        else if (type == StreamType.VOD)
            movieVersionName = name;
        else if (type == StreamType.SERIES)
            seriesVersionName = name;
    }

    public String getVersionName(StreamType type) {
        if (type == StreamType.LIVE)
            return liveVersionName;
        else if (type == StreamType.VOD)
            return movieVersionName;
        else if (type == StreamType.SERIES)
            return seriesVersionName;
        return null;
    }

    public String getLivePath() {
        return livePath;
    }

    public void setLivePath(String livePath) {
        this.livePath = livePath;
    }

    public String getMoviePath() {
        return moviePath;
    }

    public void setMoviePath(String moviePath) {
        this.moviePath = moviePath;
    }

    public String getSeriesPath() {
        return seriesPath;
    }

    public void setSeriesPath(String seriesPath) {
        this.seriesPath = seriesPath;
    }
}
