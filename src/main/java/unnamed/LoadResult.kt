package unnamed

/**
 * androidx.core's font request result (FontRequestWorker.TypefaceResult, package-private there) as
 * MultiHandler.deliverResult reads it: code 0 with the typeface (value), or a failure code.
 */
class LoadResult(@JvmField val value: Any?, @JvmField val code: Int)
