package unnamed

import androidx.datastore.core.DataMigration

/**
 * Walks source and, for each element whose check returns true, adds a SuspendStub to the captured
 * list and migrates the accumulated data (androidx.datastore DataMigrationInitializer's fold).
 */
class ListCollectLoop(
    @JvmField val source: List<*>,
    @JvmField val target: ArrayList<SuspendStub>,
) : suspend (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(result: Any?): Any? {
        var value = result
        val iterator: Iterator<*>
        val destination: MutableList<in SuspendStub>
        iterator = source.iterator()
        destination = target

        while (iterator.hasNext()) {
            val migration = iterator.next() as DataMigration<Any?>
            // A true check appends one stub, and the migrated data becomes the accumulator.
            if (migration.shouldMigrate(value)) {
                destination.add(SuspendStub(migration))
                value = migration.migrate(value)
            }
        }
        // Empty or finished source returns the accumulator unchanged.
        return value
    }
}
