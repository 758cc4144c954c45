/*
 * Walks one client record through ClientServiceImpl on a seeded database that already holds the
 * default client. The steps are insert, search by name or by part of a phone number, listing,
 * edit, discount, balance changes and delete.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import uz.gamepos.shared.seededDatabase

/** Clients. */
class ClientServiceTest {
    private val clients = ClientServiceImpl(seededDatabase())

    @Test
    fun `a client is added, found, edited, charged and deleted`() {
        assertEquals("Mijoz", clients.getDefault()!!.first_name)
        clients.insert("Aziz", "Karimov", "+998901112233", null, true, discountPercent = 5.0)
        clients.insert("Bobur", "Aliyev", "+998907778899", null, false)
        // The search matches first and last name together.
        val aziz = clients.search("Aziz Kar").single()
        assertEquals(listOf(0L, 5.0, 0.0, 0.0), listOf(aziz.is_default, aziz.discount_percent, aziz.balance, aziz.cashback_balance))
        // Part of a phone number also finds a client.
        assertEquals("Bobur", clients.search("7778").single().first_name)
        // The default client is listed first; inactive ones are left out of the active list.
        assertEquals(listOf("Mijoz", "Aziz", "Bobur"), clients.getAll().map { it.first_name })
        assertEquals(listOf("Mijoz", "Aziz"), clients.getActive().map { it.first_name })

        // update takes no discount and resets it to 0, and the null phone clears the stored one.
        clients.update(aziz.id, "Aziz", "Karimov", null, null, true)
        assertEquals(0.0, clients.getById(aziz.id)!!.discount_percent)
        assertNull(clients.getById(aziz.id)!!.phone)
        clients.updateDiscount(aziz.id, 10.0)
        assertEquals(10.0, clients.getById(aziz.id)!!.discount_percent)

        clients.updateBalance(aziz.id, 50000.0)
        clients.adjustBalance(aziz.id, -20000.0)
        clients.adjustBalance(aziz.id, 5000.0)
        // updateBalance sets and adjustBalance adds: 50000 − 20000 + 5000 = 35000.
        assertEquals(35000.0, clients.getById(aziz.id)!!.balance)
        clients.updateBalance(aziz.id, 1000.0)
        // A later updateBalance overwrites rather than adds.
        assertEquals(1000.0, clients.getById(aziz.id)!!.balance)

        clients.delete(aziz.id)
        assertNull(clients.getById(aziz.id))
    }
}
