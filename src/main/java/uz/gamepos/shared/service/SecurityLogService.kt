/*
 * Declares access to activity log entries: list all, filter by user, action and date range, list
 * distinct actions, write one entry and delete old ones. Unset filters default to null.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GetFiltered
import uz.gamepos.shared.db.activityLogs.GetAll

interface SecurityLogService {
    fun getAll(): List<GetAll>
    fun getFiltered(
        userId: Long? = null,
        action: String? = null,
        dateFrom: String? = null,
        dateTo: String? = null,
    ): List<GetFiltered>
    fun getDistinctActions(): List<String>
    fun log(userId: Long?, action: String, description: String, modelType: String? = null, modelId: Long? = null)
    fun deleteOlderThan(date: String)
}
