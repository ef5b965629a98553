// Stand-in for Play services Wearable's DataItem: one item of the shared data layer, wear://<node>/<path>.
package com.google.android.gms.wearable;

/**
 * No getUri or getData here, unlike Play services' DataItem.
 */
public interface DataItem {
}
