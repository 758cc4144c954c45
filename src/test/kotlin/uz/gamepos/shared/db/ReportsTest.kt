/*
 * Runs one day's shift through the services and checks every report query against it. The day has
 * a shift opened for the admin, a client with 10% off, a one-hour PS5 session with a session sale
 * from which chips are taken back, and a half-hour PC session paid by card. It also has a
 * three-lavash counter sale with one lavash refunded, two expenses and the shift's close. The
 * reports read the day from 00:00:00 to 23:59:59 today, and every expected total is built from
 * these amounts.
 */
package uz.gamepos.shared.db

import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededDatabase
import uz.gamepos.shared.service.CartItem
import uz.gamepos.shared.service.CashierServiceImpl
import uz.gamepos.shared.service.ClientServiceImpl
import uz.gamepos.shared.service.ExpenseServiceImpl
import uz.gamepos.shared.service.RefundItemRequest
import uz.gamepos.shared.service.RefundServiceImpl
import uz.gamepos.shared.service.SaleResult
import uz.gamepos.shared.service.SaleServiceImpl
import uz.gamepos.shared.service.SessionServiceImpl

/** Every report over one day's shift made through the services. */
class ReportsTest {
    private val db = seededDatabase()
    private val reports = db.reportQueriesQueries
    private val today = LocalDate.now()
    private val from = "$today 00:00:00"
    private val to = "$today 23:59:59"

    /**
     * Each item has product id, name, price, cost price and quantity. Cola is 2 × 7000 = 14000 at
     * a cost of 2 × 4500 = 9000.
     */
    private val cola = CartItem(1, "Coca-Cola 0.5L", 7000.0, 4500.0, 2)
    private val chips = CartItem(5, "Lays chips", 8000.0, 5500.0, 1)
    /**
     * Lavash is 3 × 18000 = 54000 at a cost of 3 × 10000 = 30000.
     */
    private val lavash = CartItem(8, "Lavash", 18000.0, 10000.0, 3)

    @Test
    fun `the reports add up one day's shift`() {
        val cashier = CashierServiceImpl(db)
        cashier.openCashier(0.0, 0.0, 0.0, ADMIN_ID)
        // The id of the open shift, which the first expense is booked against.
        val shiftId = db.cashiersQueries.getOpen().executeAsOne().id
        val clients = ClientServiceImpl(db)
        clients.insert("Aziz", "Karimov", null, null, true, 10.0)
        val aziz = clients.search("Aziz").single().id

        // PS5-1 for an hour with Aziz's 10% off; two colas stay, the chips are taken back.
        val sessions = SessionServiceImpl(db)
        val sales = SaleServiceImpl(db)
        val refunds = RefundServiceImpl(db)
        sessions.startSession(1, 60, ADMIN_ID, clientId = aziz)
        val s1 = db.gameSessionsQueries.getActiveByStation(1).executeAsOne().id
        val sessionSale = (sales.createSessionSale(listOf(cola, chips), s1, ADMIN_ID, "naqd", false) as SaleResult.Success).saleId
        val chipsItem = db.saleItemsQueries.getBySale(sessionSale).executeAsList().single { it.product_id == 5L }
        // The session sale was created with isPaid false, so it is still found among unpaid sales
        // until the session stops.
        assertEquals(sessionSale, db.salesQueries.searchUnpaidById(sessionSale).executeAsOne().id)
        refunds.removeItemFromSession(chipsItem.id, 1, "kerak emas", ADMIN_ID)
        // The session costs 60 minutes at 15000 = 15000. Aziz's 10% takes off 1500, leaving 13500,
        // all of it cash.
        sessions.stopSession(s1, 1, 60, 13500.0, 13500.0, 0.0, 0.0, "naqd", 15000.0, 10.0, 1500.0)
        // PC-1 for half an hour, by card.
        sessions.startSession(5, null, ADMIN_ID)
        val s2 = db.gameSessionsQueries.getActiveByStation(5).executeAsOne().id
        // Half an hour for 4000, all by card.
        sessions.stopSession(s2, 5, 30, 4000.0, 0.0, 4000.0, 0.0, "karta")
        // Three lavash over the counter, one of them refunded.
        val direct = (sales.createSale(listOf(lavash), ADMIN_ID, "naqd", payNaqd = 54000.0) as SaleResult.Success).saleId
        val lavashItem = db.saleItemsQueries.getBySale(direct).executeAsList().single()
        // One of the three lavash is refunded, 18000 in cash. The sale's total drops from 54000 to
        // 36000.
        val refundId = refunds.refundDirectSale(direct, listOf(RefundItemRequest(lavashItem.id, 1)), "sovuq", ADMIN_ID, payNaqd = 18000.0).refundId!!
        val expenses = ExpenseServiceImpl(db)
        expenses.createExpense(shiftId, "Tozalash", "naqd", 20000.0, null, ADMIN_ID)
        expenses.createExpense(null, "Ijara", "karta", 100000.0, null, ADMIN_ID)
        // Cash is 13500 + 54000 − 18000 − 20000 = 29500. Card is the 4000 from PC-1.
        cashier.closeCashier(shiftId, 29500.0, 4000.0, 0.0, null, ADMIN_ID)

        val stations = reports.stationReport(from, to, null).executeAsList()
        assertEquals(StationReport("PS5-1", "PlayStation 5", 1, 60.0, 13500.0, 13500.0, 0.0, 0.0, 1500.0), stations[0])
        assertEquals(StationReport("PC-1", "Kompyuter", 1, 30.0, 4000.0, 0.0, 4000.0, 0.0, 0.0), stations[1])
        // Returns all 18 stations, with zero rows for the stations that had no session.
        assertEquals(18, stations.size)
        assertEquals(listOf("PC-1"), reports.stationReport(from, to, "karta").executeAsList().filter { it.session_count > 0 }.map { it.station_name })
        assertEquals(0, reports.stationReport("2020-01-01 00:00:00", "2020-01-01 23:59:59", null).executeAsList().sumOf { it.session_count })

        // Revenue and cost are the full amounts sold: 3 lavash at 54000 even though one was
        // refunded. The removed chips do not appear.
        assertEquals(listOf(SalesReport("Lavash", "Fast food", 3.0, 54000.0, 30000.0, 24000.0),
            SalesReport("Coca-Cola 0.5L", "Ichimliklar", 2.0, 14000.0, 9000.0, 5000.0)), reports.salesReport(from, to, null).executeAsList())
        // The session's sales were marked paid as 'session'; only the counter sale was 'naqd'.
        assertEquals(listOf("Lavash"), reports.salesReport(from, to, "naqd").executeAsList().map { it.product_name })
        assertEquals(emptyList(), reports.salesReport("2020-01-01 00:00:00", "2020-01-01 23:59:59", null).executeAsList())
        assertEquals(listOf(CategorySalesReport("Fast food", 3.0, 54000.0), CategorySalesReport("Ichimliklar", 2.0, 14000.0)),
            reports.categorySalesReport(from, to).executeAsList())

        val checks = reports.checkReport(from, to, null).executeAsList()
        // item_count counts sale lines, not units: 1 for the lavash, 1 for the session's cola and
        // 0 for PC-1.
        assertEquals(setOf(Triple(direct, 36000.0, 1L), Triple(s1, 13500.0, 1L), Triple(s2, 4000.0, 0L)),
            checks.map { Triple(it.check_id, it.total_amount, it.item_count) }.toSet())
        assertEquals(listOf("Lavash" to 3L), reports.checkDetailItems(direct, null).executeAsList().map { it.product_name to it.quantity })
        assertEquals(listOf("Coca-Cola 0.5L" to 2L), reports.checkDetailItems(null, s1).executeAsList().map { it.product_name to it.quantity })
        val detail = reports.checkDetailSession(s1).executeAsOne()
        assertEquals(listOf("Aziz", "PS5-1", 15000.0, 1500.0), listOf(detail.client_first_name, detail.station_name, detail.effective_rate, detail.discount_amount))
        // Aziz's history holds both the session sale (14000) and the session itself (13500).
        assertEquals(setOf(Triple(sessionSale, "sale", 14000.0), Triple(s1, "session", 13500.0)),
            reports.clientCheckHistory(aziz).executeAsList().map { Triple(it.check_id, it.check_type, it.total_amount) }.toSet())

        val refundRows = reports.refundReport(from, to).executeAsList()
        // The counter refund is referenced by the sale's id. The chips removed from the session,
        // 8000, are referenced by the station name.
        assertEquals(setOf(Triple("sale", 18000.0, "#$direct"), Triple("session", 8000.0, "PS5-1")),
            refundRows.map { Triple(it.refund_type, it.total_amount, it.reference_info) }.toSet())
        assertEquals(listOf("Lavash" to 18000.0), reports.refundDetailItems(refundId).executeAsList().map { it.product_name to it.total_price })

        // 13500 + 4000 = 17500.
        assertEquals(listOf("$today" to 17500.0), reports.dailySessionIncome(from).executeAsList().map { it.day to it.total })
        // 36000 for the lavash after the refund plus 14000 for the session's cola = 50000, the
        // same total the paid-sales stats give below.
        assertEquals(listOf("$today" to 50000.0), reports.dailySaleIncome(from).executeAsList().map { it.day to it.total })
        // Only the 18000 counter refund is counted. The 8000 of chips taken off the session is
        // not.
        assertEquals(listOf("$today" to 18000.0), reports.dailyRefunds(from).executeAsList().map { it.day to it.total })
        // Counts both expenses, 20000 + 100000, including the one not tied to the shift.
        assertEquals(listOf("$today" to 120000.0), reports.dailyExpenses(from).executeAsList().map { it.day to it.total })
        assertEquals(listOf("PlayStation 5" to 13500.0, "Kompyuter" to 4000.0),
            reports.stationTypeRevenue(from, to).executeAsList().take(2).map { it.type_name to it.total_revenue })
        assertEquals(listOf(ExpenseCategoryReport("Ijara", 100000.0), ExpenseCategoryReport("Tozalash", 20000.0)),
            reports.expenseCategoryReport(from, to).executeAsList())
        // 68000 = 54000 + 14000 sold, 39000 = 30000 + 9000 cost, and 17500 from sessions. Then
        // come 18000 and 8000 for the two refunds, 10000 (one lavash's cost), 120000 of expenses
        // and the 1500 discount.
        assertEquals(ProfitLossReport(68000.0, 39000.0, 17500.0, 18000.0, 10000.0, 8000.0, 120000.0, 1500.0),
            reports.profitLossReport(from, to).executeAsOne())

        val stock = reports.warehouseReport().executeAsList().associate { it.product_name to it.stock }
        assertEquals(listOf(48L, 35L, 18L), listOf(stock["Coca-Cola 0.5L"], stock["Lays chips"], stock["Lavash"]))
        val shift = reports.cashierReport(from, to).executeAsList().single()
        // The shift's income, 53500, is 13500 + 4000 + 36000. Refunds are the 18000 counter
        // refund.
        assertEquals(listOf(53500.0, 18000.0), listOf(shift.total_income, shift.total_refunds))
        assertEquals("Admin", shift.opened_by_name)

        assertEquals(GetTodayPaidStats(2, 50000.0), db.salesQueries.getTodayPaidStats(from).executeAsOne())
        assertEquals(GetPaidStatsBetween(2, 50000.0), db.salesQueries.getPaidStatsBetween(from, to).executeAsOne())
        assertEquals(36000.0, db.salesQueries.searchPaidById(direct).executeAsOne().total_amount)
        assertEquals(listOf(sessionSale), db.salesQueries.getBySession(s1).executeAsList().map { it.id })
    }
}
