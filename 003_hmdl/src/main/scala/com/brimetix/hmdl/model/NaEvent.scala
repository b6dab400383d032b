/*
 * Holds one vehicle event whose unset numbers default to -999999, and builds it from a Spark Row
 * by reflectively matching the row's column names to the class's declared field names.
 */
package com.brimetix.hmdl.model

import java.sql.Timestamp

import org.apache.spark.sql.Row

case class NaEvent(var vin_event_name: String = "", var ts: Long = -999999, var event_time: Timestamp = null,
                   var veh_odo: Double = -999999, var malfunctionLevel: String = "", var loc_lon84: Double = -999999,
                   var loc_lat84: Double = -999999, var veh_soc: Int = -999999, var veh_st: String = "",
                   var veh_chargest: String = "", var vintype: String = "") extends Product with Serializable

object NaEvent {
  // Copies row columns by field name; fields missing from the row or null in it keep their defaults
  def fromRow(row: Row): NaEvent = {
    val data = NaEvent()
    val names = row.schema.fieldNames
    classOf[NaEvent].getDeclaredFields.foreach(f => {
      // Scala compiles constructor parameters to private fields, so reflection needs access first.
      f.setAccessible(true)
      val value = names.indexOf(f.getName) match {
        case -1 => null
        case i => row.get(i)
      }
      // A value that cannot widen to the field's type, such as a Long for veh_soc, makes set throw
      // IllegalArgumentException.
      if (value != null) f.set(data, value)
    })
    data
  }
}
