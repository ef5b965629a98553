package unnamed

import kotlin.jvm.internal.Ref

/** Kotlin's Ref.ObjectRef, the box of a captured variable. */
typealias RefHolder = Ref.ObjectRef<Any?>

/** Ref.ObjectRef's element, as the datastore pieces name it. */
var RefHolder.value: Any?
    get() = element
    set(value) {
        // Writes through to the box, so every capture sees the new value.
        element = value
    }
