/*
 * Backs ClientService with the generated clients queries of GamePosDatabase, turning each call
 * into one query and returning rows as Clients. Reads return a list or a nullable single row, and
 * writes map Boolean flags to 1L or 0L for the integer columns. No call runs inside a transaction,
 * and unlike the expense service none of them calls SyncService.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.Clients
import uz.gamepos.shared.db.GamePosDatabase

class ClientServiceImpl(private val database: GamePosDatabase) : ClientService {

    override fun getAll(): List<Clients> =
        database.clientsQueries.getAll().executeAsList()

    override fun getActive(): List<Clients> =
        database.clientsQueries.getActive().executeAsList()

    override fun getById(id: Long): Clients? =
        database.clientsQueries.getById(id).executeAsOneOrNull()

    /**
     * executeAsOneOrNull gives null when no client is marked default and throws if the query
     * returns more than one row.
     */
    override fun getDefault(): Clients? =
        database.clientsQueries.getDefault().executeAsOneOrNull()

    /**
     * The same text is bound to both placeholders of the search query, so each matched column sees
     * the identical string.
     */
    override fun search(query: String): List<Clients> =
        database.clientsQueries.search(query, query).executeAsList()

    override fun insert(
        firstName: String,
        lastName: String,
        phone: String?,
        image: String?,
        isActive: Boolean,
        discountPercent: Double
    ) {
        // New clients are never the default one and start with zero balance and zero cashback; only
        // the discount comes from the caller.
        database.clientsQueries.insert(
            first_name = firstName,
            last_name = lastName,
            phone = phone,
            image = image,
            is_default = 0L,
            balance = 0.0,
            discount_percent = discountPercent,
            cashback_balance = 0.0,
            is_active = if (isActive) 1L else 0L
        )
    }

    override fun update(
        id: Long,
        firstName: String,
        lastName: String,
        phone: String?,
        image: String?,
        isActive: Boolean,
        discountPercent: Double
    ) {
        // No default flag, balance or cashback is passed here, so an edit from this method cannot
        // change them.
        database.clientsQueries.update(
            first_name = firstName,
            last_name = lastName,
            phone = phone,
            image = image,
            discount_percent = discountPercent,
            is_active = if (isActive) 1L else 0L,
            id = id
        )
    }

    override fun updateDiscount(id: Long, discountPercent: Double) {
        database.clientsQueries.updateDiscount(discountPercent, id)
    }

    /**
     * Hands a balance value straight to its query, while adjustBalance below hands an amount; how
     * each is applied is decided in SQL.
     */
    override fun updateBalance(id: Long, balance: Double) {
        database.clientsQueries.updateBalance(balance, id)
    }

    override fun adjustBalance(id: Long, amount: Double) {
        database.clientsQueries.adjustBalance(amount, id)
    }

    override fun delete(id: Long) {
        database.clientsQueries.delete(id)
    }
}
