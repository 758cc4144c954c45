/*
 * Checks that activity log entries are stored, filtered by user, action and date range, listed by
 * distinct action and pruned by date.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededClub

/** The activity log. */
class SecurityLogServiceTest {
    @Test
    fun `entries are logged, filtered and pruned`() {
        val club = seededClub()
        val log = SecurityLogServiceImpl(club.database)
        log.log(ADMIN_ID, "login", "Admin kirdi")
        log.log(2, "login", "Operator kirdi")
        log.log(ADMIN_ID, "delete_product", "Mahsulot o'chirildi", "product", 5)
        log.log(null, "backup", "Zaxira")
        // Only the backup entry is dated in 2020; the other three keep the current time, which
        // falls after the 2021 cut used below.
        club.driver.execute(null, "UPDATE activity_logs SET created_at = '2020-01-01 10:00:00' WHERE action = 'backup'", 0)

        assertEquals(4, log.getAll().size)
        assertEquals(setOf("Admin kirdi", "Mahsulot o'chirildi"), log.getFiltered(userId = ADMIN_ID).map { it.description }.toSet())
        // The name comes from the seeded user with id 2.
        assertEquals(listOf("Operator"), log.getFiltered(userId = 2, action = "login").map { it.user_name })
        assertEquals(listOf("Zaxira"), log.getFiltered(dateTo = "2021-01-01 00:00:00").map { it.description })
        assertEquals(3, log.getFiltered(dateFrom = "2021-01-01 00:00:00").size)
        // Each action comes back once, in alphabetical order.
        assertEquals(listOf("backup", "delete_product", "login"), log.getDistinctActions())

        // Removes only the 2020 backup entry.
        log.deleteOlderThan("2021-01-01 00:00:00")
        assertEquals(listOf("delete_product", "login"), log.getDistinctActions())
    }
}
