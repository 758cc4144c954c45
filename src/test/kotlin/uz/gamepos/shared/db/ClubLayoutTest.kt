/*
 * Checks the club layout queries against a seeded database. One test starts a session on station 5
 * (PC-1) and puts station 6 into maintenance. It then checks how floors, rooms, station types and
 * the joined station lists count free, occupied and maintenance stations. The other test builds a
 * third floor with a room, a new station type, a station and a map label. It edits each through
 * its update queries, then deletes the floor and checks what goes with it.
 */
package uz.gamepos.shared.db

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import uz.gamepos.shared.ADMIN_ID
import uz.gamepos.shared.seededDatabase
import uz.gamepos.shared.service.SessionServiceImpl

/** Floors, rooms, floor-map labels, station types and stations. */
class ClubLayoutTest {
    /**
     * A new seeded database per test instance, so the session and status changes below do not leak
     * into the other test.
     */
    private val db = seededDatabase()

    @Test
    fun `the seeded club's layout is listed with its stats and running sessions`() {
        // Gives station 5 (PC-1) a running 60-minute session, which makes it the only occupied
        // station in every count below.
        SessionServiceImpl(db).startSession(5, 60, ADMIN_ID)
        // Puts station 6 into maintenance. It then counts as maintenance, not free and not
        // occupied.
        db.stationsQueries.updateStatus("maintenance", 6)

        val floors = db.floorsQueries.getWithStats().executeAsList()
        // The first floor has 3 rooms and 13 stations, one of them occupied. The second floor has
        // 2 rooms and 5 stations, none occupied. 13 + 5 = 18, the seeded station total.
        assertEquals(listOf(Triple(3L, 13L, 1L), Triple(2L, 5L, 0L)), floors.map { Triple(it.room_count, it.station_count, it.occupied_count) })
        val pcHall = db.roomsQueries.getWithStationStats().executeAsList().single { it.name == "Kompyuter zali" }
        // The PC hall holds 6 stations: 4 free, plus station 5 occupied and station 6 in
        // maintenance, which adds up to 6.
        assertEquals(listOf(6L, 4L, 1L, 1L), listOf(pcHall.station_count, pcHall.free_count, pcHall.occupied_count, pcHall.maintenance_count))
        // The list is in the order the query returns: PlayStation, then computers, then billiards.
        // The station counts 4 + 6 + 3 give floor 1's 13.
        assertEquals(listOf("PlayStation zali" to 4L, "Kompyuter zali" to 6L, "Billiard zali" to 3L),
            db.roomsQueries.getByFloorWithStats(1).executeAsList().map { it.name to it.station_count })
        assertEquals(listOf("VIP xona", "Karaoke"), db.roomsQueries.getByFloor(2).executeAsList().map { it.name })
        // Compared as a set, because distinct room types have no fixed order.
        assertEquals(setOf("playstation", "kompyuter", "billiard", "vip", "karaoke"), db.roomsQueries.getDistinctTypes().executeAsList().toSet())
        // A type with no stations still shows up with 0 rather than being dropped. 6 + 0 + 6 + 3 +
        // 3 = 18.
        assertEquals(listOf(6L, 0L, 6L, 3L, 3L), db.stationTypesQueries.getWithStationCount().executeAsList().map { it.station_count })

        val withSession = db.stationsQueries.getWithActiveSession().executeAsList()
        // Returns one row per station, 18 in all, with or without a session. Only PC-1 has
        // non-null session columns.
        assertEquals(18, withSession.size)
        assertEquals(listOf("PC-1"), withSession.filter { it.session_id != null }.map { it.name })
        // The planned minutes come through from startSession's 60.
        assertEquals(60L, withSession.single { it.id == 5L }.session_planned_minutes)
        // The floor, room and type variants all join the same active session, so each shows
        // station 5 as the only one with a session.
        assertEquals(listOf(5L), db.stationsQueries.getByFloorWithSession(1).executeAsList().filter { it.session_id != null }.map { it.id })
        assertEquals(listOf(5L), db.stationsQueries.getByRoomWithSession(2).executeAsList().filter { it.session_id != null }.map { it.id })
        assertEquals(listOf(5L), db.stationsQueries.getByTypeWithSession(3).executeAsList().filter { it.session_id != null }.map { it.id })
        assertEquals(6, db.stationsQueries.getByType(3).executeAsList().size)
        // The lookup by type slug "pc" also finds six stations.
        assertEquals(6, db.stationsQueries.getByTypeSlug("pc").executeAsList().size)
        assertEquals(6, db.stationsQueries.getByRoom(2).executeAsList().size)
        assertEquals(5, db.stationsQueries.getByFloor(2).executeAsList().size)
        val vip = db.stationsQueries.getById(14).executeAsOne()
        assertEquals(listOf("VIP-PS5-1", "PlayStation 5", "VIP xona", "2-qavat"), listOf(vip.name, vip.type_name, vip.room_name, vip.floor_name))
        // This station's own hourly rate, 25000, is returned alongside its type's rate, 15000.
        // Example.kt passes both to getEffectiveRate to choose the one billed.
        assertEquals(25000.0 to 15000.0, vip.hourly_rate to vip.type_hourly_rate)
    }

    @Test
    fun `layout rows are added, edited, placed on the map and deleted`() {
        // Adds a third floor with number 3 and a plan image. getByNumber(3) then finds it, which
        // the rest of the test uses for its id.
        db.floorsQueries.insert("3-qavat", 3, 3, "plan.png")
        val floor = db.floorsQueries.getByNumber(3).executeAsOne()
        db.floorsQueries.update("Uchinchi qavat", 3, 0, null, floor.id)
        // After the update, the renamed floor comes first in getAll's order, ahead of the two
        // seeded floors.
        assertEquals("Uchinchi qavat", db.floorsQueries.getAll().executeAsList().first().name)
        db.roomsQueries.insert(floor.id, "Lounge", "vip", 1, 1)
        val room = db.roomsQueries.getByFloor(floor.id).executeAsOne()
        db.roomsQueries.update(floor.id, "Lounge 2", "vip", 1, 0, room.id)
        assertEquals("Lounge 2", db.roomsQueries.getById(room.id).executeAsOne().name)

        // Inserts a new station type by slug. getBySlug then returns it with its generated id.
        db.stationTypesQueries.insert("Xbox", "xbox", "gamepad", 12000.0, 0, 6)
        val xbox = db.stationTypesQueries.getBySlug("xbox").executeAsOne()
        // getActive still lists five types after the insert.
        assertEquals(5, db.stationTypesQueries.getActive().executeAsList().size)
        db.stationTypesQueries.update("Xbox Series X", "xbox", null, 14000.0, 1, 6, xbox.id)
        // The update replaced the name and the hourly rate, 12000 becoming 14000, under the same
        // id.
        assertEquals("Xbox Series X" to 14000.0, db.stationTypesQueries.getById(xbox.id).executeAsOne().let { it.name to it.hourly_rate })

        db.stationsQueries.insert(xbox.id, room.id, "XB-1", null, "free", null, "AA:BB", "127.0.0.1")
        // The new room holds only this station, so single() identifies it.
        val station = db.stationsQueries.getByRoom(room.id).executeAsList().single()
        db.stationsQueries.update(xbox.id, room.id, "XB-01", "xb.png", "free", 16000.0, null, null, station.id)
        // Only the map position changes here. The name and the 16000 rate from the update above
        // stay, as the next assert checks.
        db.stationsQueries.updateMapPosition(0.25, 0.75, station.id)
        var placed = db.stationsQueries.getById(station.id).executeAsOne()
        assertEquals(listOf("XB-01", 16000.0, 0.25, 0.75), listOf(placed.name, placed.hourly_rate, placed.map_x, placed.map_y))
        // Sets position, scale and rotation in one call. The status change that follows leaves all
        // five map values as they were.
        db.stationsQueries.updateMapLayout(0.5, 0.5, 2.0, 1.5, 90.0, station.id)
        db.stationsQueries.updateStatus("maintenance", station.id)
        placed = db.stationsQueries.getById(station.id).executeAsOne()
        assertEquals(listOf(0.5, 0.5, 2.0, 1.5, 90.0), listOf(placed.map_x, placed.map_y, placed.map_scale_x, placed.map_scale_y, placed.map_rotation))
        assertEquals("maintenance", placed.status)

        db.floorMapLabelsQueries.insert(floor.id, "Kirish", 0.1, 0.9, 14.0, 0.0, "#FFFFFF")
        val label = db.floorMapLabelsQueries.getByFloor(floor.id).executeAsOne()
        db.floorMapLabelsQueries.update("Chiqish", 0.2, 0.8, 16.0, 45.0, "#FF0000", label.id)
        // Compares the whole row. created_at is taken from the inserted label and updated_at is
        // read back, because the test does not set the timestamps.
        assertEquals(Floor_map_labels(label.id, floor.id, "Chiqish", 0.2, 0.8, 16.0, 45.0, "#FF0000", label.created_at,
            db.floorMapLabelsQueries.getByFloor(floor.id).executeAsOne().updated_at), db.floorMapLabelsQueries.getByFloor(floor.id).executeAsOne())

        // Deleting the floor takes its rooms and labels with it; the station loses its room.
        db.floorsQueries.delete(floor.id)
        assertEquals(emptyList(), db.roomsQueries.getByFloor(floor.id).executeAsList())
        assertEquals(emptyList(), db.floorMapLabelsQueries.getByFloor(floor.id).executeAsList())
        // The station row survives the floor's deletion, but its room_id is now null.
        assertNull(db.stationsQueries.getById(station.id).executeAsOne().room_id)
        db.stationsQueries.delete(station.id)
        // The station is deleted before its type, so no station still refers to the Xbox type when
        // the type goes.
        db.stationTypesQueries.delete(xbox.id)
        assertNull(db.stationTypesQueries.getById(xbox.id).executeAsOneOrNull())
    }
}
