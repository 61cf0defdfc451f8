package org.quatetix.tv.player.service.support;

import org.quatetix.tv.player.model.data.Version;

/**
 * Handles one kind of Version; doService must call chain.next() so the remaining versions and
 * complete run.
 */
public interface VersionService {
    /**
     * IS OR IS NOT SERVICE
     */
    boolean isService(Version version);

    /**
     * EXEC SERVICE
     */
    void doService(ServiceContext context, Version version, ServiceDispatcher.Chain chain);
}
