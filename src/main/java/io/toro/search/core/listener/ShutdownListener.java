package io.toro.search.core.listener;

import java.io.IOException;

/**
 * Classes implementing this interface will be notified by shutdown events.
 */
public interface ShutdownListener {

    /**
     * Will be invoked on shutdown events
     * 
     * @throws IOException
     */
    void shutdown() throws IOException;
}
