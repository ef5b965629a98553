/*
 * Answers whether a service exists for a class and returns that service.
 */
package com.google.protobuf;

public interface ServiceLocator {
   boolean hasService(Class type);

   RawMessageInfo getService(Class type);
}
