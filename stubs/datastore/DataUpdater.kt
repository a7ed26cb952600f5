// Stand-in for DataStore's migration initialiser, which the library keeps internal: the updater a
// migration run goes through (InitializerApi), and the transform that applies the served
// DataMigrations in order and collects each applied migration's clean-up.
package datastore

import androidx.datastore.core.DataMigration
import kotlin.coroutines.Continuation

interface DataUpdater<T> {
    suspend fun updateData(transform: suspend (T) -> T): T
}

class MigrationTransform(
    private val migrations: List<Any?>,
    private val cleanUps: MutableList<suspend () -> Unit>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?
) : suspend (Any?) -> Any? {
    override suspend fun invoke(startingData: Any?): Any? {
        var data = startingData
        for (item in migrations) {
            @Suppress("UNCHECKED_CAST")
            val migration = item as DataMigration<Any?>
            if (migration.shouldMigrate(data)) {
                cleanUps.add { migration.cleanUp() }
                data = migration.migrate(data)
            }
        }
        return data
    }
}
