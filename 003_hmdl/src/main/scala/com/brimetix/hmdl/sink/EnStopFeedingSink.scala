/*
 * Turns each stop-feeding record into a fixed alarm event row and writes all of a writer's rows to
 * the event table named in MysqlConfiguration at close. open creates the JdbcUtil, process buffers
 * one parameter row per record, and close passes the buffer to doBatch.
 */
package com.brimetix.hmdl.sink

import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.conf.MysqlConfiguration
import com.brimetix.hmdl.model.EnStopFeedingData

import scala.collection.mutable.ArrayBuffer
import com.brimetix.hmdl.util.JdbcUtil
import org.apache.spark.sql.ForeachWriter

/**
 * 国标停车馈电插入数据库
 * */
class EnStopFeedingSink extends ForeachWriter[EnStopFeedingData]{

  val paras_event = new ArrayBuffer[Array[Any]]()

  private val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  var c: JdbcUtil = null
  private val mysqlConfiguration = new MysqlConfiguration()
  private val en_event_table = mysqlConfiguration.en_event_table
  /**
   * With replace into, a row whose key already exists takes the place of the stored one. The 21
   * placeholders follow the array order in process, including start_lon before start_lat.
   */
  val sqlText = s"replace into $en_event_table (vin, event_name,event_code, event_level,start_time,event_status,start_mileage,start_soc,start_st,start_charge_st,start_lon,start_lat,start_province,start_city,start_district,end_time,duration,vintype,data_type,event_part,day ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  override def open(partitionId: Long, version: Long): Boolean = {
    c = new JdbcUtil()
    true
  }

  override def process(u: EnStopFeedingData): Unit = {
    // vin, ts, lat, lon and mileage are read with get, so a record missing any of them throws. The
    // other fields fall back to an empty string, or to -1 for soc.
    val vin = u.vin.get
    val event_name = "停车馈电告警"
    val event_part = ""
    val event_code = "qb_001"
    val event_level = 1
    val eventStartTime = u.ts.get
    val eventEndTime = u.ts.get
    // Start and end both come from ts, so duration is 0.
    val duration = eventEndTime - eventStartTime
    val start_time = df.format(new Date(eventStartTime))
    // The first 10 characters of the yyyy-MM-dd HH:mm:ss text give the day as yyyy-MM-dd.
    val day = start_time.substring(0,10)
    val end_time = df.format(new Date(eventEndTime))
    val event_status = 0
    val start_charge_st = u.chargeStatus.getOrElse("")
    val start_soc = u.soc.getOrElse(-1)
    val start_st = u.vehicleStatus.getOrElse("")
    val start_lat = u.lat.get
    val start_lon = u.lon.get
    val start_province = u.start_province.getOrElse("")
    val start_city = u.start_city.getOrElse("")
    val start_district = u.start_district.getOrElse("")
    val vintype = u.vintype.getOrElse("")
    val start_mileage = u.mileage.get

    paras_event.+=(Array(vin, event_name, event_code, event_level, start_time,event_status,start_mileage,  start_soc, start_st, start_charge_st, start_lon, start_lat, start_province, start_city, start_district, end_time, duration,vintype, 1, event_part , day))
  }

  override def close(errorOrNull: Throwable): Unit = {
    if (paras_event.nonEmpty) {
      c.doBatch(sqlText, paras_event, None)
    }
  }
}
