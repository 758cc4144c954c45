package uz.gamepos.shared.service

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import uz.gamepos.shared.ADMIN_EMAIL
import uz.gamepos.shared.ADMIN_PASSWORD
import uz.gamepos.shared.seededDatabase

/** Staff login with lockout after failed tries. */
class AuthServiceTest {
    @Test
    fun `the seeded admin logs in and five failures lock`() {
        val auth = AuthServiceImpl(seededDatabase())
        val success = assertIs<AuthResult.Success>(auth.authenticate(ADMIN_EMAIL, ADMIN_PASSWORD))
        assertEquals("super_admin", success.user.role)

        repeat(4) { assertEquals(AuthResult.Failed, auth.authenticate(ADMIN_EMAIL, "wrong")) }
        // An unknown email counts as a failure too; the fifth locks for a minute.
        assertEquals(AuthResult.Locked(60), auth.authenticate("nobody@arcade.example", "x"))
        // While locked even the right password is refused.
        assertIs<AuthResult.Locked>(auth.authenticate(ADMIN_EMAIL, ADMIN_PASSWORD))
    }

    @Test
    fun `a hashed password verifies against the stored hash`() {
        val database = seededDatabase()
        val auth = AuthServiceImpl(database)
        database.usersQueries.insert("Kassir", "kassir@arcade.example", auth.hashPassword("parol"), null, "operator", 1)
        assertIs<AuthResult.Success>(auth.authenticate("kassir@arcade.example", "parol"))
    }
}
