/*
 * Runs a list of Version records through registered VersionService handlers one at a time, as a
 * chain. A singleton holds the services, and each dispatch builds its own VersionChain with its
 * own cursor. When a usable version has a matching service, the chain hands it to that service and
 * stops; the service moves on by calling next() on the chain it was given. When no versions
 * remain, the completion Runnable runs through Trys.run. The order of registration in the
 * constructor sets priority, because the first service that accepts a version wins.
 */
package org.quatetix.tv.player.service.support;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.service.impl.ApkDownloadService;
import org.quatetix.tv.player.service.impl.StreamDataDownServiceV2;
import org.quatetix.tv.support.utils.Trys;

public class ServiceDispatcher {
    private static final String TAG = "【ServiceChain】";
    /**
     * Created eagerly, so the private constructor fills the service list once, when the class
     * loads.
     */
    private static final ServiceDispatcher instance = new ServiceDispatcher();
    private List<VersionService> services = new ArrayList<>();

    public static ServiceDispatcher getInstance() {
        return instance;
    }

    /**
     * The order of adding is the order getService asks, so StreamDataDownServiceV2 gets a version
     * before ApkDownloadService does.
     */
    private ServiceDispatcher() {
        services.add(new StreamDataDownServiceV2());
        services.add(new ApkDownloadService());
    }

    /**
     * Only exceptions thrown while the first step runs reach this catch. Later next() calls come
     * from inside a service, so their exceptions go up the service's own call stack, not here.
     */
    public void dispatcher(ServiceContext context, List<Version> versions, Runnable complete) {
        try {
            VersionChain versionChain = new VersionChain(context, versions, complete);
            versionChain.next();
        } catch (Exception e) {
            e.printStackTrace();
            Trys.run(complete);
        }
    }

    /**
     * Returns the first service in list order whose isService accepts the version, or null when
     * none does.
     */
    private VersionService getService(Version version) {
        int size = services == null ? 0 : services.size();
        for (int i = 0; i < size; i++) {
            VersionService versionService = services.get(i);
            if (versionService.isService(version)) {
                return versionService;
            }
        }
        return null;
    }


    /**
     * Handed to each service. Calling next() resumes the walk after the version that service was
     * given.
     */
    public interface Chain {
        void next();
    }

    /**
     * Inner, not static, so that it can reach the dispatcher's getService.
     */
    private class VersionChain implements Chain {
        private ServiceContext context;
        private List<Version> versions;
        /**
         * Position of the next version to look at. It only moves forward, so no version is served
         * twice in one chain.
         */
        private int index;
        private Runnable complete;

        public VersionChain(ServiceContext context, List<Version> versions, Runnable complete) {
            this.context = context;
            this.versions = versions;
            this.index = 0;
            this.complete = complete;
        }

        @Override
        public void next() {
            int size = versions == null ? 0 : versions.size();
            // Moving index past start right away means a later call does not look at the same
            // starting version again, even if this pass serves nothing.
            int start = index;
            index = start + 1;
            // Example: with versions [A not ok, B ok and served], the first next() skips A, gives
            // B to its service and sets index to 2. When the service calls next(), the loop does
            // not run and the completion runs.
            for (int current = start; current < size; current++) {
                Version version = versions.get(current);
                if (version != null) {
                    VersionService service = getService(version);
                    // A version that fails isOk is only logged and skipped. An ok version with no
                    // matching service is logged and skipped too, at the null check below.
                    if (!version.isOk()) {
                        XLog.i("%s ignore: id: %d, " +
                                        "name: %s, " +
                                        "code: %d, " +
                                        "rgn_id: %d, " +
                                        "stats: %d, " +
                                        "type: %d, " +
                                        "service: %s",
                                TAG,
                                version.getId(),
                                version.getName(),
                                version.getCode(),
                                version.getRgn_id(),
                                version.getStats(),
                                version.getType(),
                                service == null ? "" : service.getClass().getName());
                    } else {
                        XLog.i("%s next: id: %d, " +
                                        "name: %s, " +
                                        "code: %d, " +
                                        "rgn_id: %d, " +
                                        "stats: %d, " +
                                        "type: %d, " +
                                        "service: %s",
                                TAG,
                                version.getId(),
                                version.getName(),
                                version.getCode(),
                                version.getRgn_id(),
                                version.getStats(),
                                version.getType(),
                                service == null ? "" : service.getClass().getName());
                        if (service != null) {
                            // Set before doService so that a service calling next() right away, on
                            // the same thread, goes on after this version.
                            index = current + 1;
                            try {
                                service.doService(context, version, this);
                            } catch (Exception e) {
                                // The method returns after a caught exception as well. The walk
                                // goes on only through a next() call the service has made.
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                }
            }
            // Reached when a null or empty list is given, or when no remaining version is both ok
            // and served.
            Trys.run(complete);
        }
    }
}
