/*
 * Passes each activity-log call straight to one generated query, with no transaction and no
 * SyncService notification, unlike the sale and session services.
 */
package uz.gamepos.shared.service

import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.db.GetFiltered
import uz.gamepos.shared.db.activityLogs.GetAll

class SecurityLogServiceImpl(
    private val database: GamePosDatabase,
) : SecurityLogService {

    override fun getAll(): List<GetAll> {
        return database.activityLogsQueries.getAll().executeAsList()
    }

    override fun getFiltered(
        userId: Long?,
        action: String?,
        dateFrom: String?,
        dateTo: String?,
    ): List<GetFiltered> {
        // Null arguments are handed to the query unchanged, and that query decides how a null
        // filter is treated.
        return database.activityLogsQueries.getFiltered(userId, action, dateFrom, dateTo).executeAsList()
    }

    override fun getDistinctActions(): List<String> {
        return database.activityLogsQueries.getDistinctActions().executeAsList()
    }

    override fun log(userId: Long?, action: String, description: String, modelType: String?, modelId: Long?) {
        database.activityLogsQueries.insert(userId, action, description, modelType, modelId)
    }

    override fun deleteOlderThan(date: String) {
        database.activityLogsQueries.deleteOlderThan(date)
    }
}
