// Stand-in for Play services Wearable's Asset: a binary blob attached to a data item.
package com.google.android.gms.wearable;

import android.os.ParcelFileDescriptor;

public class Asset {
    private final ParcelFileDescriptor fd;

    private Asset(ParcelFileDescriptor fd) {
        this.fd = fd;
    }

    /** The asset is read from the descriptor when its data item is put. */
    public static Asset createFromFd(ParcelFileDescriptor fd) {
        if (fd == null) {
            throw new IllegalArgumentException("Asset fd cannot be null");
        }
        return new Asset(fd);
    }

    public ParcelFileDescriptor getFd() {
        return fd;
    }
}
