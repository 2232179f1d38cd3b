// Stand-in for Roomigrant's schema model (dev.matrix.roomigrant.model), which the Maven registry
// does not serve: one table of a schema version as AppDatabase_Migrations builds it.
package dev.matrix.roomigrant.model

/**
 * Table [name] of [scheme], created by [createSql], with its indices keyed by name.
 */
class TableInfo(
    val scheme: SchemeInfo,
    val name: String,
    val createSql: String,
    val indices: Map<String, IndexInfo>
)
