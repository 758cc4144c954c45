/*
 * Defines client records: listing all or active clients, lookup by id, a default client, search,
 * and creating and updating clients with a discount percent that defaults to zero. It also offers
 * separate operations that take an absolute balance, an amount or a discount.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.Clients

interface ClientService {
    fun getAll(): List<Clients>
    fun getActive(): List<Clients>
    fun getById(id: Long): Clients?
    fun getDefault(): Clients?
    fun search(query: String): List<Clients>
    fun insert(firstName: String, lastName: String, phone: String?, image: String?, isActive: Boolean, discountPercent: Double = 0.0)
    fun update(id: Long, firstName: String, lastName: String, phone: String?, image: String?, isActive: Boolean, discountPercent: Double = 0.0)
    fun updateBalance(id: Long, balance: Double)
    fun adjustBalance(id: Long, amount: Double)
    fun updateDiscount(id: Long, discountPercent: Double)
    fun delete(id: Long)
}
