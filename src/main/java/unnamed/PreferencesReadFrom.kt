package unnamed

import java.io.FileInputStream

/** The preferences serializer role of the merged class (the same for every kind), as FileStreamScope reads with it. */
fun ConnectionTimeoutOptions.Companion.readFrom(input: FileInputStream) = typeOne.readPreferences(input)
