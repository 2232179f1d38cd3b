// Stand-in for Roomigrant's schema model (dev.matrix.roomigrant.model), which the Maven registry
// does not serve: one index of a table as AppDatabase_Migrations builds it.
package dev.matrix.roomigrant.model

/**
 * Index [name] on [table], created by [createSql].
 */
class IndexInfo(
    val table: TableInfo,
    val name: String,
    val createSql: String
)
