package unnamed

import kotlin.jvm.internal.Ref

/** Kotlin's Ref.BooleanRef, the box of a captured flag. */
typealias CollectorMarker = Ref.BooleanRef

/** Ref.BooleanRef's element, as the datastore initialization names it. */
var CollectorMarker.initialized: Boolean
    get() = element
    set(value) {
        element = value
    }
