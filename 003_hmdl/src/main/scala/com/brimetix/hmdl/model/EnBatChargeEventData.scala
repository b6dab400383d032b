/*
 * Holds one vehicle battery charging event as a mutable record, with readings taken at the start
 * and end of the event, counts, a partition value and event metadata. Its single method turns the
 * two time strings into a duration using a formatter kept on the instance.
 */
package com.brimetix.hmdl.model

import java.text.SimpleDateFormat

case class EnBatChargeEventData(
                                 var vin: String = "",
                                 var start_time: String = "",
                                 var end_time: String = "",
                                 var start_soc: Int = 0,
                                 var end_soc: Int = 0,
                                 var start_mileage: Double = 0.0,
                                 var end_mileage: Double = 0.0,
                                 var start_lon: Double = 0.0,
                                 var end_lon: Double = 0.0,
                                 var start_lat: Double = 0.0,
                                 var end_lat: Double = 0.0,
                                 var start_province: String = "",
                                 var end_province: String = "",
                                 var start_city: String = "",
                                 var end_city: String = "",
                                 var start_county: String = "",
                                 var end_county: String = "",
                                 var start_voltage: Double = 0.0,
                                 var sum_count: Long = 0L,
                                 var event_count: Long = 0L,
                                 var part: String = "",
                                 var event_level: Int = 1,
                                 var event_name: String = "电池无法充电异常",
                                 var event_code: String = "qb_902"
                               ) {
  /**
   * Created on first use and kept per instance; as a body member it is left out of equals,
   * hashCode and copy.
   */
  lazy val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

  // Time between start_time and end_time, in milliseconds
  def getDurtion(): Long = {
    // Same-day times 10:00:00 to 10:30:00 give 1800000. End before start gives a negative value,
    // and the empty default times throw a ParseException.
    df.parse(end_time).getTime - df.parse(start_time).getTime
  }

}
