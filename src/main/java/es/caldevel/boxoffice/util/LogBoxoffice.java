/*
 * Gives the box office code one shared logger, the log4j root logger.
 */
package es.caldevel.boxoffice.util;

import org.apache.log4j.Logger;

public class LogBoxoffice {
    public static final Logger LOGGER_BOXOFFICE = Logger.getRootLogger();
    
    private LogBoxoffice() {
        //Nothing to do
    }
}
