package com.galteren.util;

import android.content.Context;

/**
 * Used so that the context can used to initialize some code as needed.
 */
public interface ContextRunnable {
  /**
   * When scheduled through ECService, implementations also need a public no-argument constructor,
   * because they are instantiated reflectively.
   */
  public void run(Context context);
}
