package unnamed

import kotlin.jvm.internal.Ref

/** Kotlin's Ref.IntRef, the box of a captured int. */
typealias IntHolder = Ref.IntRef

/** Ref.IntRef's element, as the datastore write path names it. */
var IntHolder.value: Int
    get() = element
    set(value) {
        element = value
    }
