/*
 * Mutable record for one vehicle event: its name, start and end times, status, and the starting
 * mileage, charge figures, coordinates, vehicle type and administrative area.
 */
package com.brimetix.hmdl.model

/**
 * Numeric fields default to -999999 and strings to empty, but start_province, start_city and
 * start_district have no default, so every construction must supply them, by name when earlier
 * fields are skipped. Since fields are vars, case-class equality and hashCode follow current
 * values.
 */
case class NaEventSession(
                          var vin_event_name: String = "",  //设置默认值
                          var eventStartTime: Long= -999999,
                          var eventEndTime: Long= -999999,
                          var eventStatus: Int = -999999,
                          //里程
                          var startMileage: Double = -999999, //-999999表示异常
                          //soc,st,charge_st,lon,lat,维度
                          var start_soc: Int = -999999,
                          var start_st: String = "",
                          var start_charge_st: String = "",
                          var start_lon: Double = -999999,
                          var start_lat: Double = -999999,
                          var vintype: String = "",
                          var start_province: String,
                          var start_city: String,
                          var start_district: String
                         )
