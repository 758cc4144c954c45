package uz.gamepos.shared.db.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import kotlin.Unit
import kotlin.reflect.KClass
import uz.gamepos.shared.db.GamePosDatabase

/**
 * Value<Unit> marks this schema's create and migrate steps as synchronous, returning at once.
 */
internal val KClass<GamePosDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = GamePosDatabaseImpl.Schema

/**
 * Only construction path shown for GamePosDatabaseImpl; the caller keeps the driver.
 */
internal fun KClass<GamePosDatabase>.newInstance(driver: SqlDriver): GamePosDatabase =
    GamePosDatabaseImpl(driver)
