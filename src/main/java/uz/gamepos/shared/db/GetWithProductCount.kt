/*
 * Holds one query row: the record's own columns plus its product_count.
 */
package uz.gamepos.shared.db

data class GetWithProductCount (
    val id: Long,
    val name: String,
    val sort_order: Long,
    val created_at: String,
    val updated_at: String,
    val product_count: Long
)
