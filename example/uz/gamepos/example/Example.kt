package uz.gamepos.example

import app.cash.sqldelight.db.SqlDriver
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import uz.gamepos.shared.DriverFactory
import uz.gamepos.shared.db.DatabaseSeeder
import uz.gamepos.shared.db.GamePosDatabase
import uz.gamepos.shared.di.sharedModule
import uz.gamepos.shared.service.AuthResult
import uz.gamepos.shared.service.AuthServiceImpl
import uz.gamepos.shared.service.CartItem
import uz.gamepos.shared.service.SaleServiceImpl
import uz.gamepos.shared.service.SessionServiceImpl

/**
 * The library wired up the way the desktop app does it: a driver for a database file, Koin with
 * sharedModule, the seeded admin logged in, one session with a product sold onto it, billed, and
 * one line of the sales report. The folder comes from the first argument (default: a new
 * temporary folder).
 */
fun main(args: Array<String>) {
    val dir = args.firstOrNull()?.let(::File) ?: Files.createTempDirectory("gamepos").toFile()
    val driver = DriverFactory.createDriver(File(dir, "gamepos.db").path)
    val koin = startKoin { modules(module { single<SqlDriver> { driver } }, sharedModule) }.koin
    val database = koin.get<GamePosDatabase>()
    DatabaseSeeder(database).seedIfEmpty()

    val login = AuthServiceImpl(database).authenticate("admin@arcade.example", "<ADMIN_PASSWORD>")
    val admin = (login as? AuthResult.Success)?.user ?: error("Kirish muvaffaqiyatsiz: $login")

    val sessions = SessionServiceImpl(database)
    val station = database.stationsQueries.getById(1).executeAsOne()
    sessions.startSession(station.id, plannedMinutes = 60, cashierId = admin.id)
    val session = database.gameSessionsQueries.getActiveByStation(station.id).executeAsOne()

    val product = database.productsQueries.getById(1).executeAsOne()
    SaleServiceImpl(database).createSessionSale(
        listOf(CartItem(product.id, product.name, product.price, product.cost_price, 2)),
        session.id, admin.id, "naqd", isPaid = false,
    )

    val minutes = sessions.calculateBillableMinutes(session.started_at, session.total_paused_minutes, session.paused_at)
    val price = sessions.calculatePrice(minutes, sessions.getEffectiveRate(station.hourly_rate, station.type_hourly_rate))
    sessions.stopSession(session.id, station.id, minutes, price, price, 0.0, 0.0, "naqd", originalPrice = price)

    val today = LocalDate.now()
    val line = database.reportQueriesQueries.salesReport("$today 00:00:00", "$today 23:59:59", null).executeAsList().first()
    println("${line.product_name}: ${line.total_quantity.toLong()} ta, ${line.total_revenue} so'm (${admin.name}, ${station.name})")
    stopKoin()
    driver.close()
}
