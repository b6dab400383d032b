/*
 * Turns EnEventSession records into rows of the configured MySQL event table and writes them in
 * one REPLACE batch during close. The vin_event_name key is split into vehicle and event name, and
 * the event name supplies both the part (via getEventType) and the level. Start and end times
 * arrive as epoch milliseconds and are formatted with df. Location fields are written empty, and
 * this statement has 20 columns, with no event_code.
 */
package com.brimetix.hmdl.sink

import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.conf.MysqlConfiguration
import com.brimetix.hmdl.model.EnEventSession
import com.brimetix.hmdl.util.JdbcUtil
import org.apache.spark.sql.ForeachWriter

import scala.collection.mutable.ArrayBuffer

class EnEventMysqlSink extends ForeachWriter[EnEventSession] {
  val paras_event = new ArrayBuffer[Array[Any]]()
  private val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

  var c: JdbcUtil = _
  private val mysqlConfiguration = new MysqlConfiguration()
  private val en_event_table = mysqlConfiguration.en_event_table
  val sqlText = s"replace into $en_event_table (vin, event_name, event_level,start_time,event_status,start_mileage,start_soc,start_st,start_charge_st,start_lon,start_lat,start_province,start_city,start_district,end_time,duration,vintype,data_type,event_part,day ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  override def open(partitionId: Long, version: Long): Boolean = {
    c = new JdbcUtil()
    true
  }
  override def process(u: EnEventSession): Unit = {
    // Expects "vin#eventName"; a key without a '#' makes index 1 throw
    // ArrayIndexOutOfBoundsException.
    val vin_event_name = u.vin_event_name.split("#")
    val vin = vin_event_name(0)
    val event_name = vin_event_name(1)
    val event_part = getEventType(event_name)
    // The level is the text after the last underscore, so BMS_X_3 gives 3; a non-numeric tail
    // throws NumberFormatException.
    val event_level = event_name.split("_").last.toInt
    val eventStartTime = u.eventStartTime
    val eventEndTime = u.eventEndTime
    // Measured in milliseconds, because both times are epoch milliseconds passed to new Date.
    val duration = eventEndTime - eventStartTime
    val start_time = df.format(new Date(eventStartTime))
    val day = start_time.substring(0, 10)
    val end_time = df.format(new Date(eventEndTime))
    val event_status = u.eventStatus
    val start_charge_st = ""
    val start_soc = u.BMS_BattSoc.toInt
    val start_st = ""
    val start_lat = ""
    val start_lon = ""
    val start_province = ""
    val start_city = ""
    val start_district = ""
    val vintype = u.vintype
    val start_mileage = u.startMileage
    paras_event += Array(vin, event_name,
      event_level, start_time, event_status,
      start_mileage, start_soc, start_st,
      start_charge_st, start_lon, start_lat,
      start_province, start_city, start_district, end_time, duration, vintype,
      1, event_part, day)

  }

  override def close(errorOrNull: Throwable): Unit = {
    if (!paras_event.isEmpty) {
      c.doBatch(sqlText, paras_event, Option.empty)
    }
  }
  /**
   * Maps the event name's prefix to a part label, testing prefixes in order; IPS_DCDC and IPS_OBC
   * become DCDC and OBC, and a name matching none gives an empty string.
   */
  def getEventType(event_name: String): String = {
    if (event_name.startsWith("BMS")) {
      "BMS"
    } else if (event_name.startsWith("TGW")) {
      "TGW"
    } else if (event_name.startsWith("DCU")) {
      "DCU"
    } else if (event_name.startsWith("IPS_DCDC")) {
      "DCDC"
    } else if (event_name.startsWith("VCU")) {
      "VCU"
    } else if (event_name.startsWith("IPS_OBC")) {
      "OBC"
    } else {
      ""
    }
  }
  }
