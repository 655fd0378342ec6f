/*
 * Receives integer status updates from the configuration service and supplies the ConfigSaver that
 * downloads are saved through.
 */
package com.prileza.utils.webconfig;

public interface WebConfigStatusListener
{
    void onConfigStatus( int status );
    
    ConfigSaver getConfigSaver();
}
