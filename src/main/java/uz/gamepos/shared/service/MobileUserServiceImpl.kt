/*
 * Maps each MobileUserService call onto one mobile users query. The exception is create, which
 * inserts and then reloads every row to find the new id. Reads return a list or a nullable single
 * row, and isActive becomes 1L or 0L for storage.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.Mobile_users

class MobileUserServiceImpl(private val database: GamePosDatabase) : MobileUserService {

    override fun getAll(): List<Mobile_users> {
        return database.mobileUsersQueries.getAll().executeAsList()
    }

    override fun getActive(): List<Mobile_users> {
        return database.mobileUsersQueries.getActive().executeAsList()
    }

    override fun getById(id: Long): Mobile_users? {
        return database.mobileUsersQueries.getById(id).executeAsOneOrNull()
    }

    /**
     * Returns the largest id among all rows, or 0 if the list comes back empty. The whole table is
     * loaded just to find it.
     */
    override fun create(name: String, phone: String, pinCode: String): Long {
        database.mobileUsersQueries.insert(name, phone, pinCode)
        // Ids only grow (AUTOINCREMENT), so the highest id after the insert is the new row's.
        return database.mobileUsersQueries.getAll().executeAsList().maxOfOrNull { it.id } ?: 0
    }

    override fun update(id: Long, name: String, phone: String, pinCode: String, isActive: Boolean) {
        database.mobileUsersQueries.update(
            name = name,
            phone = phone,
            pin_code = pinCode,
            is_active = if (isActive) 1L else 0L,
            id = id
        )
    }

    override fun delete(id: Long) {
        database.mobileUsersQueries.delete(id)
    }
}
