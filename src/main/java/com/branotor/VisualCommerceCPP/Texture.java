package com.branotor.VisualCommerceCPP;

/** A texture: its asset (the image variants on the CDN). */
public final class Texture {
    final Asset mAsset;

    public Texture(Asset asset) {
        mAsset = asset;
    }

    public Asset getAsset() { return mAsset; }
}
