// Stand-in for Roomigrant's schema model (dev.matrix.roomigrant.model), which the Maven registry
// does not serve: the schema of one database version as AppDatabase_Migrations builds it.
package dev.matrix.roomigrant.model

/**
 * The schema of database [version]: its tables keyed by name.
 */
class SchemeInfo(
    val version: Int,
    val tables: Map<String, TableInfo>
)
