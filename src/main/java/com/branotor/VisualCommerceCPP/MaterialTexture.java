package com.branotor.VisualCommerceCPP;

/** A texture used by a material. */
public final class MaterialTexture {
    final Texture mTexture;

    public MaterialTexture(Texture texture) {
        mTexture = texture;
    }

    public Texture getTexture() { return mTexture; }
}
