/*
 * Upserts a per-vehicle summary of current province, city, first and last data time and mileage
 * into the configured car overview table. open creates the JdbcUtil, process adds one 10-value row
 * per record, and close sends them all in one doBatch call.
 */
package com.brimetix.hmdl.sink

import java.text.SimpleDateFormat

import com.brimetix.hmdl.conf.MysqlConfiguration
import com.brimetix.hmdl.model.EnCarOverviewData
import com.brimetix.hmdl.util.JdbcUtil
import org.apache.spark.sql.ForeachWriter

import scala.collection.mutable.ArrayBuffer

class EnCarOverviewSink extends ForeachWriter[EnCarOverviewData] {
  val paras_event = new ArrayBuffer[Array[Any]]()
  private val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

  var c: JdbcUtil = _
  private val mysqlConfiguration = new MysqlConfiguration()
  private val car_overview_table = mysqlConfiguration.car_overview_table
  val sqlText =s"insert into $car_overview_table (vin, province_curr,city_curr, first_data_time,last_data_time,mileage ) values (?,?,?,?,?,?) ON DUPLICATE KEY UPDATE province_curr=?,city_curr=?,last_data_time=?,mileage=?"
  override def open(partitionId: Long, version: Long): Boolean = {
    c = new JdbcUtil()
    true
  }
  override def process(u: EnCarOverviewData): Unit = {
    val vin = u.vin
    val soc = u.soc
    val mileage = u.mileage
    val lat = u.lat
    val lon = u.lon
    val time = u.time
    val province = u.province
    val county = u.county
    val city = u.city
    // The first six values fill the insert and the last four fill ON DUPLICATE KEY UPDATE;
    // first_data_time is not updated, so an existing row keeps its first time.
    paras_event += Array(vin, province, city, time, time, mileage,  province, city, time, mileage)
  }

  override def close(errorOrNull: Throwable): Unit = {
    if (!paras_event.isEmpty) {
      c.doBatch(sqlText, paras_event, Option.empty)
      println("put car overview done")
    }
  }
}
