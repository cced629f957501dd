// Stand-in for ML Kit (com.google.mlkit:barcode-scanning): see com/google/mlkit/vision/common/InputImage.kt for why.
package com.google.mlkit.vision.barcode.common

/** One barcode found in an image, with the text it encodes. */
class Barcode(val rawValue: String?)
