/*
 * A Serializable record of a loaded image's url, modified date, expiry time and size, all held in
 * public fields.
 */
package com.velrevio.mxt_ecomm_shared_android.imagemanagement;

import java.io.Serializable;
import java.util.Date;

public class ImageLoader$ImageData implements Serializable {
    /**
     * Changing this value stops older serialized instances from being read back.
     */
    private static final long serialVersionUID = 44593882L;
    public String url;
    public String modifiedDate;
    public Date expiration;
    public long size;

    @SuppressWarnings("unused")
    private ImageLoader$ImageData() {
    }

    public ImageLoader$ImageData(
            String url,
            String modifiedDate,
            long expiration,
            long size) {
        this.url = url;
        this.modifiedDate = modifiedDate;
        this.size = size;

        // The long is read as milliseconds since the epoch; for example, 0 becomes the start of
        // 1970 UTC.
        this.expiration = new Date(expiration);
    }
}
