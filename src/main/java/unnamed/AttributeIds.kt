package unnamed

/**
 * Generated styleable attribute sets. IMAGE_VIEW is appcompat's AppCompatImageView set (src,
 * srcCompat, tint, tintMode); appcompat's own attributes are not in this build's resources, so the
 * platform's src, tint and tintMode stand in their places.
 */
object AttributeIds {
    /**
     * Order matters, because obtainStyledAttributes returns values in this array's order and
     * readers use indexes 0 to 3.
     */
    @JvmField
    val IMAGE_VIEW = intArrayOf(android.R.attr.src, android.R.attr.src, android.R.attr.tint, android.R.attr.tintMode)
}
