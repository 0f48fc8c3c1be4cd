// Stand-in for Google Analytics' StandardExceptionParser
// (com.google.android.gms.analytics.StandardExceptionParser): a short description of an
// exception for an exception hit.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /** additionalPackages are not used: the description names the throwing frame as it is. */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /**
     * The exception's class, the frame that threw it and the thread name, for example
     * "NullPointerException (@Foo:bar:12) {main}".
     */
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement[] trace = cause.getStackTrace();
        if (trace != null && trace.length > 0) {
            StackTraceElement frame = trace[0];
            description.append(" (@").append(frame.getClassName()).append(':')
                    .append(frame.getMethodName()).append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }
}
