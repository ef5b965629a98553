package unnamed

import androidx.datastore.core.DataMigration

/**
 * Single-step suspend action that cleans up one migration once every migration has run
 * (androidx.datastore DataMigrationInitializer's cleanUp lambda).
 */
class SuspendStub(private val migration: DataMigration<*>) : suspend () -> Unit {
    override suspend fun invoke() {
        migration.cleanUp()
    }
}
