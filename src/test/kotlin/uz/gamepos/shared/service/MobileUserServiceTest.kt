/*
 * Creates two mobile users and checks that the returned ids fetch them. It also checks that update
 * can change the phone and the active flag, and that listing and deleting work.
 */
package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import uz.gamepos.shared.seededDatabase

/** Mobile app users. */
class MobileUserServiceTest {
    @Test
    fun `create returns each new id, then edit and delete`() {
        val users = MobileUserServiceImpl(seededDatabase())
        val zed = users.create("Zed", "+998900000001", "1111")
        val abe = users.create("Abe", "+998900000002", "2222")
        assertEquals("Zed", users.getById(zed)!!.name)
        assertEquals("Abe", users.getById(abe)!!.name)

        // Deactivating a user drops it from getActive.
        users.update(zed, "Zed", "+998900000009", "9999", isActive = false)
        assertEquals(listOf("+998900000009" to 0L), listOf(users.getById(zed)!!).map { it.phone to it.is_active })
        assertEquals(listOf(abe), users.getActive().map { it.id })
        // getAll sorts by name, so Abe comes first though made second.
        assertEquals(listOf("Abe", "Zed"), users.getAll().map { it.name })
        users.delete(abe)
        assertNull(users.getById(abe))
    }
}
