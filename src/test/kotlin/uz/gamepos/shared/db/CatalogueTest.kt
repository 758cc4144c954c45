/*
 * Checks the product catalogue against a freshly seeded database. It covers category counts,
 * barcode lookup and search, stock edits and the low-stock and active lists, then the per-station
 * product links. Both tests build their own seeded database file through the field initialiser.
 * Expected values follow from the seed plus the edits made earlier in the same test, so the steps
 * within a test must stay in order.
 */
package uz.gamepos.shared.db

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededDatabase
import uz.gamepos.shared.service.CartItem
import uz.gamepos.shared.service.SaleServiceImpl

/** Categories, products and stock, products offered per station. */
class CatalogueTest {
    /**
     * JUnit-style runners make a new instance for each test, so each test gets its own new seeded
     * database file.
     */
    private val db = seededDatabase()
    private val products = db.productsQueries

    @Test
    fun `products are listed, found by barcode and searched, and stock is kept`() {
        // Expects the four seeded categories with 4 + 3 + 4 + 3 = 14 products, the same as the
        // seeded product count.
        assertEquals(listOf("Ichimliklar" to 4L, "Gazaklar" to 3L, "Fast food" to 4L, "Boshqa" to 3L),
            db.productCategoriesQueries.getWithProductCount().executeAsList().map { it.name to it.product_count })
        assertEquals(3, products.getByCategory(2).executeAsList().size)

        products.updateBarcode("4780000000011", 1)
        assertEquals("Coca-Cola 0.5L", products.getByBarcode("4780000000011").executeAsOne().name)
        // Of the 14 seeded products, the one given a barcode above is the only one left out, which
        // leaves 13.
        assertEquals(13, products.getWithoutBarcode().executeAsList().size)
        // The search matches part of a barcode, not only the name.
        assertEquals(listOf("Coca-Cola 0.5L"), products.search("0000011").executeAsList().map { it.name })
        // Lowercase "lays" finds "Lays chips".
        assertEquals(listOf("Lays chips"), products.search("lays").executeAsList().map { it.name })
        // A second product can't take the same barcode.
        assertFails { products.insert(1, "Sprite 0.5L", null, 7000.0, 4500.0, 10, 5, 1, "4780000000011") }

        // Arguments come stock first and then product id. Product 2 is set to 3, and the asserted
        // stock of product 3 after the -40 adjustment is 0.
        products.updateStock(3, 2)
        products.adjustStock(-40, 3)
        products.adjustStock(5, 4)
        assertEquals(listOf(3L, 0L, 105L), listOf(2L, 3L, 4L).map { products.getById(it).executeAsOne().stock })
        // Low stock: at or under the threshold, lowest first; inactive products are left out.
        products.update(4, "USB kabel", null, 15000.0, 8000.0, 1, 2, 0, null, 14)
        // Only Fanta and Pepsi qualify. Product 4 was made inactive on the line before, so it is
        // left out whatever its stock.
        assertEquals(listOf("Fanta 0.5L", "Pepsi 0.5L"), products.getLowStock().executeAsList().map { it.name })
        // Returns 13 rather than 14, because product 4 was deactivated above.
        assertEquals(13, products.getActive().executeAsList().size)

        SaleServiceImpl(db).createSale(listOf(CartItem(5, "Lays chips", 8000.0, 5500.0, 1)), ADMIN_ID, "naqd", 8000.0)
        // Returns only product 5, the one product sold so far in this database.
        assertEquals(listOf(5L), products.getActiveProductIds().executeAsList())

        // The arguments are name, then a second value, then the category id.
        db.productCategoriesQueries.update("Ichimlik", 9, 1)
        assertEquals("Ichimlik", db.productCategoriesQueries.getById(1).executeAsOne().name)
    }

    @Test
    fun `a station offers its own products`() {
        val offered = db.stationProductsQueries
        // Pairs are station id first, then product id. Station 1 gets products 1 and 5, and
        // station 2 gets product 1.
        offered.insert(1, 1)
        offered.insert(1, 5)
        offered.insert(2, 1)
        offered.insert(1, 1) // a pair already there is skipped
        // The result is sorted before comparing, because the test does not rely on the query's row
        // order.
        assertEquals(listOf("Coca-Cola 0.5L", "Lays chips"), offered.getByStation(1).executeAsList().map { it.name }.sorted())
        offered.delete(1, 1)
        // Deleting the pair for station 1 and product 1 leaves product 5. Station 2's link to
        // product 1 is untouched until the product itself is deleted below.
        assertEquals(listOf(5L), offered.getByStation(1).executeAsList().map { it.id })
        offered.deleteAllByStation(1)
        assertEquals(emptyList(), offered.getByStation(1).executeAsList())
        // Deleting a product takes it off every station.
        products.delete(1)
        assertEquals(emptyList(), offered.getByStation(2).executeAsList())
    }
}
