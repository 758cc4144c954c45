package uz.gamepos.shared.db

import uz.gamepos.shared.db.stations.GetAll

// Row mapper for the stations getAll query.
internal val getAllMapper: (Long, Long, Long?, String, String?, String, Double?, String?, String?, Double?, Double?, Double?, Double?, Double?, String, String, String, String, String?, Double, String?, String?, String?, Long?) -> GetAll = {
    id,
    station_type_id,
    room_id,
    name,
    image,
    status,
    hourly_rate,
    mac_address,
    ip_address,
    map_x,
    map_y,
    map_scale_x,
    map_scale_y,
    map_rotation,
    created_at,
    updated_at,
    type_name,
    type_slug,
    type_icon,
    type_hourly_rate,
    room_name,
    room_type,
    floor_name,
    floor_number
  ->
  GetAll(
    id,
    station_type_id,
    room_id,
    name,
    image,
    status,
    hourly_rate,
    mac_address,
    ip_address,
    map_x,
    map_y,
    map_scale_x,
    map_scale_y,
    map_rotation,
    created_at,
    updated_at,
    type_name,
    type_slug,
    type_icon,
    type_hourly_rate,
    room_name,
    room_type,
    floor_name,
    floor_number
  )
}
