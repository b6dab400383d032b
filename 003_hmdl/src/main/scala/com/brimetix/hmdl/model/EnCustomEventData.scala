/*
 * Holds one vehicle alarm record: its start and end times, charge, mileage, coordinates and region
 * names, plus count, status, level and duration.
 */
package com.brimetix.hmdl.model

/**
 * Every field is a var with a default, so an empty instance can be filled field by field. Equality
 * and hashing use current values, so mutating a stored instance changes them.
 */
case class EnCustomEventData(
var vin: String = "",
var alm_name: String = "",
var alm_code: String = "",
var alm_start_time: String = "",
var alm_end_time: String = "",
var start_soc: Int = 0,
var end_soc: Int = 0,
var start_mileage: Double = 0,
var end_mileage: Double = 0,
var start_veh_st: String = "",
var start_veh_chargest: String = "",
var start_lon: String = "",
var start_lat: String = "",
var end_lon:String="",
var end_lat:String="",
var start_province:String="",
var start_city:String="",
var start_district:String="",
var end_province:String="",
var end_city:String="",
var end_district:String="",
var alm_frame: Int = 1,
var alm_count: Int = 0,
var alm_status: Int = 0,
var alm_level:Int=0,
var duration:Long=0L,
var part:String=""

                     )
