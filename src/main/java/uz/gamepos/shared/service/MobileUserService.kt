/*
 * Declares lookups and writes for mobile users; create returns a Long the implementation uses as
 * the new row's id.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.Mobile_users

interface MobileUserService {
    fun getAll(): List<Mobile_users>
    fun getActive(): List<Mobile_users>
    fun getById(id: Long): Mobile_users?
    fun create(name: String, phone: String, pinCode: String): Long
    fun update(id: Long, name: String, phone: String, pinCode: String, isActive: Boolean)
    fun delete(id: Long)
}
