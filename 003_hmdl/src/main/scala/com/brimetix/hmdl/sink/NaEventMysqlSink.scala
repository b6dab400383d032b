/*
 * Writes NaEventSession records from a Spark streaming query into a MySQL event table in batches.
 * Spark calls open once per partition to create a JdbcUtil. It then calls process once per record,
 * and addEvent turns each record into one row of 21 parameters in paras_event. close sends every
 * buffered row as one batched "replace into" statement. Under MySQL REPLACE, a row whose key
 * matches an existing row takes that row's place rather than adding a duplicate.
 */
package com.brimetix.hmdl.sink

import java.time.format.DateTimeFormatter
import java.time.{Instant, ZoneId}

import com.brimetix.hmdl.conf.MysqlConfiguration
import com.brimetix.hmdl.model.NaEventSession
import com.brimetix.hmdl.util.JdbcUtil
import org.apache.spark.sql.ForeachWriter

import scala.collection.mutable.ArrayBuffer

class NaEventMysqlSink extends ForeachWriter[NaEventSession] {
  /**
   * Rows built by addEvent are collected here until close; each inner array follows the column
   * order of sqlText.
   */
  val paras_event = new ArrayBuffer[Array[Any]]()
  var c: JdbcUtil = _

  /**
   * Returning true tells Spark to go on and call process for this partition.
   */
  override def open(partitionId: Long, version: Long): Boolean = {
    c = new JdbcUtil
    true
  }

  override def process(u: NaEventSession): Unit = {
    //添加事件数据
    NaEventMysqlSink.addEvent(u, paras_event)
  }

  /**
   * errorOrNull is not checked, so buffered rows are written even when the partition ended with an
   * error.
   */
  override def close(errorOrNull: Throwable): Unit = {
    if (paras_event.nonEmpty) {
      c.doBatch(NaEventMysqlSink.sqlText(NaEventMysqlSink.na_event_table), paras_event, None)
    }
  }
}

object NaEventMysqlSink {
  private val mysqlConfiguration = new MysqlConfiguration
  private val na_event_table = mysqlConfiguration.na_event_table

  // Immutable, so the tasks of one executor may share it.
  private val df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

  /**
   * The 21 placeholders must stay in step with both the column list and the array order in
   * addEvent; adding a column means changing all three.
   */
  def sqlText(tableName: String): String = {
    s"replace into ${tableName} (vin, event_name,event_code, event_level,start_time,event_status,start_mileage,start_soc," +
      s"start_st,start_charge_st,start_lon,start_lat,start_province,start_city,start_district,end_time,duration,vintype," +
      s"data_type,event_part,day ) " +
      s"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
  }


  /**
   * The key has the form "vin#event_name", and a key with no "#" throws at index 1. event_part is
   * the text before the first underscore, so "alm_common_soc_low" gives "alm". event_level is
   * always 1 and data_type is always 0. An event name not known to getNaEventName gets empty
   * strings for both its name and code.
   */
  def addEvent(u: NaEventSession, paras_event: ArrayBuffer[Array[Any]]): Unit = {
    val vin_event_name = u.vin_event_name.split("#")
    val vin = vin_event_name(0)
    val event_name = vin_event_name(1)
    val event_part = event_name.split("_")(0)
    val (z_event_name,event_code) = getNaEventName(event_name)
    val event_level =1
    val eventStartTime = u.eventStartTime
    val eventEndTime = u.eventEndTime
    // Timestamps are epoch milliseconds, as Instant.ofEpochMilli expects, so duration is also in milliseconds.
    val duration = eventEndTime - eventStartTime
    val start_time = df.format(Instant.ofEpochMilli(eventStartTime))
    // day is the "yyyy-MM-dd" prefix of the formatted start time, in the JVM's default zone.
    val day = start_time.substring(0, 10)
    val end_time = df.format(Instant.ofEpochMilli(eventEndTime))
    val event_status = u.eventStatus
    val start_charge_st = u.start_charge_st
    val start_soc = u.start_soc
    val start_st = u.start_st
    val start_lat = u.start_lat
    val start_lon = u.start_lon
    val start_province = u.start_province
    val start_city = u.start_city
    val start_district = u.start_district
    val vintype = u.vintype
    val start_mileage = u.startMileage
    paras_event += Array[Any](vin, z_event_name,event_code,event_level, start_time, event_status, start_mileage, start_soc, start_st,
      start_charge_st, start_lon, start_lat, start_province, start_city, start_district, end_time
      , duration, vintype, 0, event_part, day)
  }


  /**
   * Returns a (display name, event code) pair; any other input falls to the last case and gives
   * ("","").
   */
  def getNaEventName(event_name:String):(String,String)={
    event_name match {
      case "alm_common_temp_diff" =>("温度差异报警","gb_001")
      case "alm_common_temp_high" =>("电池高温报警","gb_002")
      case "alm_common_esd_high" =>("车载储能装置类型过压报警","gb_003")
      case "alm_common_esd_low" =>("车载储能装置类型欠压报警","gb_004")
      case "alm_common_soc_low" =>("SOC低报警","gb_005")
      case "alm_common_sc_high" =>("单体电池过压报警","gb_006")
      case "alm_common_sc_low" =>("单体电池欠压报警","gb_007")
      case "alm_common_soc_high" =>("SOC过高报警","gb_008")
      case "alm_common_soc_hop" =>("SOC跳变报警","gb_009")
      case "alm_common_esd_unmatch" =>("可充电储能系统不匹配报警","gb_0010")
      case "alm_common_sc_consistency" =>("电池单体一致性差报警","gb_0011")
      case "alm_common_insulation" =>("绝缘报警","gb_0012")
      case "alm_common_dcdc_temp" =>("DC~DC温度报警","gb_0013")
      case "alm_common_brk" =>("制动系统报警","gb_0014")
      case "alm_common_dcdc_st" =>("DC~DC状态报警","gb_0015")
      case "alm_common_dmc_temp" =>("驱动电机控制器温度报警","gb_0016")
      case "alm_common_hvil_st" =>("高压互锁状态报警","gb_0017")
      case "alm_common_dm_temp" =>("驱动电机温度报警","gb_0018")
      case "alm_common_esd_charge_over" =>("车载储能装置类型过充","gb_0019")
      case _ => ("","")
    }
  }
}
