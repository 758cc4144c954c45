package uz.gamepos.shared.di

import org.koin.dsl.module
import uz.gamepos.shared.db.DatabaseFactory
import uz.gamepos.shared.db.GamePosDatabase

/**
 * Shared database module for Koin DI.
 * Provides the database, created from the injected SQLDelight driver.
 */
val sharedModule = module {
    // Single instance per Koin app; get() needs a SQLDelight driver bound.
    single<GamePosDatabase> {
        DatabaseFactory(get()).createDatabase()
    }
}
