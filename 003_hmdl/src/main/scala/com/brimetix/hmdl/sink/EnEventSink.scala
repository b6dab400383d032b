/*
 * Buffers event sessions from a Spark stream and writes them to the event table in one JDBC batch
 * per writer instance. open creates the JdbcUtil, process checks each session and appends one
 * parameter row, and close sends the whole buffer through doBatch, so nothing reaches the database
 * before close.
 */
package com.brimetix.hmdl.sink

import com.brimetix.hmdl.model.EnEventSession
import com.brimetix.hmdl.util.JdbcUtil
import org.apache.spark.sql.ForeachWriter
import com.github.nscala_time.time.Imports._

import scala.collection.mutable.ArrayBuffer

class EnEventSink extends ForeachWriter[EnEventSession] {
  val paras_event = new ArrayBuffer[Array[Any]]()
  val event_kind = 0
  val data_type = 1
  var c: JdbcUtil = null
  /**
   * The 11 insert placeholders come first and the 7 update placeholders follow, so each parameter
   * row built in process has 18 values in exactly that order.
   */
  val sqlText = "insert into event (vin, event_name, start_time, event_kind, data_type, event_type, event_status, start_mileage, day, end_time, duration) values (?,?,?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE event_kind=?, data_type=?, event_type=?, event_status=?, start_mileage=?, end_time=?, duration=?"

  override def open(partitionId: Long, version: Long): Boolean = {
    c = new JdbcUtil()
    true
  }

  override def process(u: EnEventSession): Unit = {
    val vin_event_name = u.vin_event_name
    // Sessions with a null key, a duration of zero or less, or a start later than the end are
    // dropped without error.
    if (vin_event_name != null && u.eventDuration > 0 && u.eventStartTime <= u.eventEndTime) {
      val keys = vin_event_name.split("#")
      val vin = keys(0)
      val eventName = keys(1)
      val eventStartTime = u.eventStartTime.toDateTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSS")
      val eventEndTime = u.eventEndTime.toDateTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSS")
      val eventStatus = u.eventStatus
      val eventType = getEventType(eventName)
      val startMileage = u.startMileage
      val eventDuration = u.eventDuration
      // The formatted start text is parsed back into a date and reformatted as yyyyMMdd for the
      // day column.
      val day = eventStartTime.toDateTime.toString("yyyyMMdd")
      paras_event.+=(Array(vin, eventName, eventStartTime, event_kind, data_type, eventType, eventStatus, startMileage, day,
        eventEndTime, eventDuration, event_kind, data_type, eventType, eventStatus, startMileage, eventEndTime, eventDuration))
    }
  }

  override def close(errorOrNull: Throwable): Unit = {
    if (paras_event.nonEmpty) {
      c.doBatch(sqlText, paras_event, None)
    }
  }

  /**
   * Picks the module by name prefix. For example, "IPS_OBC_x" gives "OBC", and a name with none of
   * the listed prefixes gives an empty string.
   */
  def getEventType(event_name: String): String = {
    event_name match {
      case x if x.startsWith("BMS") => "BMS"
      case x if x.startsWith("TGW") => "TGW"
      case x if x.startsWith("DCU") => "DCU"
      case x if x.startsWith("IPS_DCDC") => "DCDC"
      case x if x.startsWith("VCU") => "VCU"
      case x if x.startsWith("IPS_OBC") => "OBC"
      case _ => ""
    }
  }
}

object EnEventSink extends Serializable
