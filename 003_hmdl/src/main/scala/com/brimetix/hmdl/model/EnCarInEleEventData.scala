/*
 * Serializable, mutable record of one vehicle event: start and end values for time, SOC, mileage,
 * coordinates and region, with level, name and code defaulted, plus a method for the event's
 * length.
 */
package com.brimetix.hmdl.model

import java.text.SimpleDateFormat

/**
 * 车内电器异常事件类
 */
case class EnCarInEleEventData(var vin: String = "",
                               var start_time: String = "",
                               var end_time: String = "",
                               var start_soc: Int = 0,
                               var end_soc: Int = 0,
                               var start_mileage: Double = 0,
                               var end_mileage: Double = 0,
                               var start_lon: Double = 0,
                               var end_lon: Double = 0,
                               var start_lat: Double = 0,
                               var end_lat: Double = 0,
                               var start_province: String = "",
                               var end_province: String = "",
                               var start_city: String = "",
                               var end_city: String = "",
                               var start_county: String = "",
                               var end_county: String = "",
                               var part: String = "",
                               var event_level: Int = 1,
                               var event_name: String = "车内电器异常",
                               var event_code: String = "qb_901"
                              ) extends Serializable {
  /**
   * Built per instance on first use, so it exists only once getDurtion runs; both timestamps must
   * follow this pattern.
   */
  lazy val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

  def getDurtion(): Long = {
    // Difference in milliseconds: a start at 10:00:00 and an end at 10:05:30 on the same day give
    // 330000, and an end before the start gives a negative value. The default empty strings make
    // parse throw ParseException.
    df.parse(end_time).getTime - df.parse(start_time).getTime
  }

}
