package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the NetworkBench (Tingyun) agent's marker of instrumented classes; it does nothing.
 */
@Retention( RetentionPolicy.CLASS )
@Target( ElementType.TYPE )
public @interface NBSInstrumented {
}
