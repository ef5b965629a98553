// Stand-in for the sqflite plugin's Operation: one database request from Dart, its arguments and its answer.
package com.tekartik.sqflite.operation;

public interface Operation {
    String getMethod();

    Object getArgument(String key);

    /** Whether the request carries a "transactionId" argument (its value may be null). */
    boolean hasTransactionId();

    void success(Object result);

    void error(String errorCode, String errorMessage, Object data);
}
