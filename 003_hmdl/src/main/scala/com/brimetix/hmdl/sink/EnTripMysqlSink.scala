/*
 * Writes each EnTripData record from a Spark streaming query as one row into the MySQL trip table
 * named by MysqlConfiguration. Spark calls open once per partition and epoch, which sets up the
 * shared JdbcUtil in c; process then relies on it, unwraps all 24 fields, and sends them as a
 * one-row batch through doBatch. The row buffer paras_event is shared across process calls and is
 * emptied after every send.
 */
package com.brimetix.hmdl.sink

import java.text.SimpleDateFormat

import com.brimetix.hmdl.conf.MysqlConfiguration
import com.brimetix.hmdl.model.EnTripData
import com.brimetix.hmdl.util.JdbcUtil
import org.apache.spark.sql.ForeachWriter

import scala.collection.mutable.ArrayBuffer

class EnTripMysqlSink extends ForeachWriter[EnTripData] {
  /**
   * Holds at most one row at a time, because process appends one row, sends it and clears it in
   * the same call.
   */
  val paras_event = new ArrayBuffer[Array[Any]]()

  private val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
  /**
   * Stays null until open runs, so process must not be called before open.
   */
  var c: JdbcUtil = null

  private val mysqlConfiguration = new MysqlConfiguration()
  /**
   * The table name is read once, when the writer is built, and is fixed into sqlText.
   */
  private val en_trip_table = mysqlConfiguration.en_trip_table
  /**
   * There are 24 columns and 24 placeholders. The order here must match the array built in process
   * exactly.
   */
  val sqlText =
    s"insert into ${en_trip_table} (vin,trip_start_time,trip_end_time," +
      "duration,start_soc,end_soc,soc,start_mileage,end_mileage,mileage," +
      "start_longitude,start_latitude,start_province,start_city,start_district," +
      "end_longitude,end_latitude,end_province,end_city,end_district," +
      "low_speed_num,med_speed_num,high_speed_num,avg_speed) " +
      "values " +
      "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * A new JdbcUtil is created for each partition and epoch; returning true means every row is
   * processed.
   */
  override def open(partitionId: Long, version: Long): Boolean = {
      c = new JdbcUtil()
    true
  }

  override def process(u: EnTripData): Unit = {
    //processed event
      val vin = u.vin.get
      val trip_start_time = u.tripStartTime.get
      val trip_end_time = u.tripEndTime.get
      val duration = u.duration.get
      val start_soc = u.startSoc.get
      val end_soc = u.endSoc.get
      val soc = u.soc.get
      val start_mileage = u.startMileage.get
      val end_mileage = u.endMileage.get
      val mileage = u.mileage.get
      val start_longitude = u.startLongitude.get
      val start_latitude = u.startLatitude.get
      val start_province = u.startProvince.get
      val start_city = u.startCity.get
      val start_district = u.startDistrict.get
      val end_longitude = u.endLongitude.get
      val end_latitude = u.endLatitude.get
      val end_province = u.endProvince.get
      val end_city = u.endCity.get
      val end_district = u.endDistrict.get
      val low_speed_num = u.lowSpeedNum.get
      val med_speed_num = u.medSpeedNum.get
      val high_speed_num = u.highSpeedNum.get
      val avg_speed = u.avgSpeed.get

      // The values follow the column order of sqlText, from vin through avg_speed.
      paras_event += Array[Any](vin,trip_start_time,
        trip_end_time,duration,start_soc,
        end_soc,soc,
        start_mileage,end_mileage,
        mileage,start_longitude,
        start_latitude,start_province,start_city,start_district,
        end_longitude,end_latitude,end_province,end_city,
        end_district,low_speed_num,med_speed_num,high_speed_num,avg_speed
      )
      // Each record is sent in its own doBatch call, so a partition of 100 records makes 100
      // calls.
      c.doBatch(sqlText, paras_event, Option.empty)
      // Without this clear, the next record's call would send this row again.
      paras_event.clear()

  }

  override def close(errorOrNull: Throwable): Unit = {

  }
}
