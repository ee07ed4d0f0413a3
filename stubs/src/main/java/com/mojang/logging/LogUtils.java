// Stand-in for Mojang's com.mojang.logging.LogUtils: hands out SLF4J loggers.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
  public static Logger getLogger() {
    String caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName();
    return LoggerFactory.getLogger(caller);
  }
}
