/*
 * Declares the database entry point: one queries property for each group of tables, together with
 * a companion whose Schema and invoke delegate to the schema and newInstance extensions on this
 * interface's KClass. Because it inherits Transacter, callers can run calls on several of these
 * query objects inside one transaction.
 */
package uz.gamepos.shared.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import uz.gamepos.shared.db.shared.schema
import uz.gamepos.shared.db.shared.newInstance

public interface GamePosDatabase : Transacter {
  public val activityLogsQueries: ActivityLogsQueries

  public val cashbackTransactionsQueries: CashbackTransactionsQueries

  public val cashierDebtsQueries: CashierDebtsQueries

  public val cashiersQueries: CashiersQueries

  public val clientsQueries: ClientsQueries

  public val expensesQueries: ExpensesQueries

  public val floorMapLabelsQueries: FloorMapLabelsQueries

  /**
   * Its delete and deleteAll also notify listeners on the floor_map_labels and rooms tables.
   */
  public val floorsQueries: FloorsQueries

  public val gameSessionsQueries: GameSessionsQueries

  public val mobileUsersQueries: MobileUsersQueries

  public val productCategoriesQueries: ProductCategoriesQueries

  public val productsQueries: ProductsQueries

  public val reportQueriesQueries: ReportQueriesQueries

  public val roomsQueries: RoomsQueries

  public val safeTransactionsQueries: SafeTransactionsQueries

  public val saleItemsQueries: SaleItemsQueries

  public val saleRefundItemsQueries: SaleRefundItemsQueries

  public val saleRefundsQueries: SaleRefundsQueries

  public val salesQueries: SalesQueries

  public val sessionRefundsQueries: SessionRefundsQueries

  public val settingsQueries: SettingsQueries

  public val stationBookingsQueries: StationBookingsQueries

  public val stationProductsQueries: StationProductsQueries

  public val stationTypesQueries: StationTypesQueries

  public val stationsQueries: StationsQueries

  public val usersQueries: UsersQueries

  public companion object {
    /**
     * A getter, so each read calls the schema extension again instead of keeping one value.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = GamePosDatabase::class.schema

    /**
     * Lets callers write GamePosDatabase(driver); the driver is handed to newInstance, which
     * builds the instance.
     */
    public operator fun invoke(driver: SqlDriver):
        GamePosDatabase = GamePosDatabase::class.newInstance(driver)
  }
}
