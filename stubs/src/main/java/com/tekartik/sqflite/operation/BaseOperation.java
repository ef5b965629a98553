// Stand-in for the sqflite plugin's BaseOperation: answers the request through its result handler
// (unnamed.OperationResult, the repo's copy of sqflite's OperationResult).
package com.tekartik.sqflite.operation;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.OperationResult;

public abstract class BaseOperation implements Operation {
    public abstract OperationResult getResultHandler();

    @Override
    public void success(Object result) {
        getResultHandler().onSuccess((Serializable) result);
    }

    /** The handler answers every error with code sqlite_error, the message, and the data as details. */
    @Override
    public void error(String errorCode, String errorMessage, Object data) {
        // errorCode is dropped here, whereas sqflite's own BaseOperation passes it on.
        getResultHandler().onResult((HashMap) data, errorMessage);
    }
}
