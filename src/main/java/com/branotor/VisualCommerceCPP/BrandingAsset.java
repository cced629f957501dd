package com.branotor.VisualCommerceCPP;

/** Declared for the signatures of {@link Adapter}, which reads none of its members. */
public final class BrandingAsset {
}
