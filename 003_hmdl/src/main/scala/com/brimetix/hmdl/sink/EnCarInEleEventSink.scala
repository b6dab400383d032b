/*
 * Writes EnCarInEleEventData records to the configured MySQL event table, using the same REPLACE
 * statement and 21-column layout as the battery-charge sink. Spark's writer lifecycle drives it:
 * open builds the JdbcUtil, each process call appends one parameter row to paras_event, and close
 * submits all buffered rows through a single doBatch call. Rows are held in memory until close.
 */
package com.brimetix.hmdl.sink

import java.text.SimpleDateFormat

import com.brimetix.hmdl.conf.MysqlConfiguration
import com.brimetix.hmdl.model.EnCarInEleEventData
import com.brimetix.hmdl.util.JdbcUtil
import org.apache.spark.sql.ForeachWriter

import scala.collection.mutable.ArrayBuffer

class EnCarInEleEventSink extends ForeachWriter[EnCarInEleEventData] {
  /**
   * Each element holds the 21 values bound to the placeholders of sqlText, in column order.
   */
  val paras_event = new ArrayBuffer[Array[Any]]()
  private val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  private val mysqlConfiguration = new MysqlConfiguration()
  private val en_event_table = mysqlConfiguration.en_event_table
  var c: JdbcUtil = _
  val sqlText = s"replace into $en_event_table (vin, event_name,event_code, event_level,start_time,event_status,start_mileage,start_soc,start_st,start_charge_st,start_lon,start_lat,start_province,start_city,start_district,end_time,duration,vintype,data_type,event_part,day ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
  override def open(partitionId: Long, version: Long): Boolean = {
    c = new JdbcUtil()
    true
  }
  override def process(u: EnCarInEleEventData): Unit = {
    val vin = u.vin
    val event_name = u.event_name
    val event_part = u.part
    val event_code = u.event_code
    val event_level = u.event_level
    val duration = u.getDurtion()
    val start_time = u.start_time
    // Takes the first ten characters of start_time as the day; fewer than ten characters throws
    // StringIndexOutOfBoundsException.
    val day = start_time.substring(0, 10)
    val end_time = u.end_time
    val event_status = 2
    val start_charge_st = ""
    val start_soc = u.start_soc
    val start_st = ""
    val start_lat = u.start_lat
    val start_lon = u.start_lon
    val start_province = u.start_province
    val start_city = u.start_city
    val start_district = u.start_county
    val vintype = ""
    val start_mileage = u.start_mileage
    // The constant 1 is bound to data_type; event_status is fixed at 2 here.
    paras_event += Array(vin, event_name,
      event_code, event_level, start_time, event_status,
      start_mileage, start_soc, start_st,
      start_charge_st, start_lon, start_lat,
      start_province, start_city, start_district, end_time, duration, vintype,
      1, event_part, day)

  }

  override def close(errorOrNull: Throwable): Unit = {
    // An empty buffer sends nothing to MySQL.
    if (!paras_event.isEmpty) {
      c.doBatch(sqlText, paras_event, Option.empty)
    }
  }
}
