/*
 * Shows or changes a Log4j logger's level. The first argument names the logger and defaults to the
 * root logger. A second argument is parsed as a level and applied through Configurator. The
 * command then reports the level read back from the logger.
 */
package oracle.pgx.shell.commands;

import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * org.apache.logging.log4j loglevel command.
 */
public class LogLevel extends CommandSupport {
    protected LogLevel(Groovysh shell) {
        super(shell, ":loglevel", ":ll");
    }

    public Object execute(@SuppressWarnings("rawtypes") List args) {
        // With no arguments, the command reports the root logger's current level.
        String loggerName = "ROOT";
        if (args.size() > 0) {
            loggerName = (String) args.get(0);
        }

        Logger logger;
        // "root" in any case selects the root logger, and the reply still uses the name as typed.
        if (loggerName.equalsIgnoreCase("ROOT")) {
            logger = LogManager.getRootLogger();
        } else {
            logger = LogManager.getLogger(loggerName);
        }

        if (logger == null) {
            fail("no logger named " + loggerName + " found");
        }

        if (args.size() < 2) {
            // only query the log level
            return "current log level of " + loggerName + " logger is " + logger.getLevel();
        } else {
            // set the log level
            String strLevel = (String) args.get(1);
            // The null default makes an unknown name such as "verbose" yield null instead of
            // falling back to DEBUG; matching ignores case.
            Level level = Level.toLevel(strLevel, null);
            if (level == null) {
                fail("no such level " + strLevel);
            }
            // The level is set by logger name, and the next line reads it back from the same
            // logger object to confirm the change.
            Configurator.setLevel(logger.getName(), level);
            return "log level of " + loggerName + " logger set to " + logger.getLevel();
        }
    }
}
