/*
 * Writes custom alarm events to the configured MySQL event table, tagging every row with the
 * configured tenant_id. open creates the JdbcUtil, process turns one EnCustomEventData into a
 * 22-value row in paras_event, and close sends the buffered rows in one REPLACE batch through
 * doBatch. Unlike the other event sinks, times are reparsed and reformatted here, and status,
 * charge and vehicle states come from the record.
 */
package com.brimetix.hmdl.sink

import java.text.SimpleDateFormat

import com.brimetix.hmdl.conf.MysqlConfiguration
import com.brimetix.hmdl.model.EnCustomEventData
import com.brimetix.hmdl.util.JdbcUtil
import com.brimetix.hmdl.util.transform.Transform.{LongUtils, StringUtils}
import org.apache.spark.sql.ForeachWriter

import scala.collection.mutable.ArrayBuffer

class EnCustomEventSink extends ForeachWriter[EnCustomEventData] {
  val paras_event = new ArrayBuffer[Array[Any]]()
  private val mysqlConfiguration = new MysqlConfiguration()
  private val en_event_table = mysqlConfiguration.en_event_table
  private val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  /**
   * Read once per writer and appended as the 22nd value of every row.
   */
  private val tenant_id = mysqlConfiguration.tenant_id
  var c: JdbcUtil = _
  val sqlText = s"replace into $en_event_table (vin, event_name,event_code, event_level,start_time,event_status,start_mileage,start_soc,start_st,start_charge_st,start_lon,start_lat,start_province,start_city,start_district,end_time,duration,vintype,data_type,event_part,day,tenant_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  override def open(partitionId: Long, version: Long): Boolean = {
    c = new JdbcUtil()
    true
  }
  override def process(u: EnCustomEventData): Unit = {
    val vin = u.vin
    val event_name = u.alm_name
    val event_part = u.part
    val event_code = u.alm_code
    val event_level = u.alm_level
    // Start and end strings go to epoch milliseconds and back to a date string through the
    // Transform helpers, so the stored times use the format of milli2DateStr.
    val eventStartTime = StringUtils(u.alm_start_time).toMilliSeconds
    val eventEndTime = StringUtils(u.alm_end_time).toMilliSeconds
    // duration comes from the record as given, not from the difference of the two times.
    val duration = u.duration
    val start_time = LongUtils(eventStartTime).milli2DateStr()
    // day is the first ten characters of the reformatted start time.
    val day = start_time.substring(0, 10)
    val end_time = LongUtils(eventEndTime).milli2DateStr()
    val event_status = u.alm_status
    val start_charge_st = u.start_veh_chargest
    val start_soc = u.start_soc
    val start_st = u.start_veh_st
    val start_lat = u.start_lat
    val start_lon = u.start_lon
    val start_province = u.start_province
    val start_city = u.start_city
    val start_district = u.start_district
    val vintype = ""
    val start_mileage = u.start_mileage
    paras_event += Array(vin, event_name,
      event_code, event_level, start_time, event_status,
      start_mileage, start_soc, start_st,
      start_charge_st, start_lon, start_lat,
      start_province, start_city, start_district, end_time, duration, vintype,
      1, event_part, day,tenant_id)

  }

  override def close(errorOrNull: Throwable): Unit = {
    if (!paras_event.isEmpty) {
      c.doBatch(sqlText, paras_event, Option.empty)
    }
  }
}
