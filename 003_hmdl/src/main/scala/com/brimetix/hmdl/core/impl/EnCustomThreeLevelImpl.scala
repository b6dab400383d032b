/*
 * Turns custom level-three alarm rows into JSON strings. extract renames the alarm columns to
 * event names and converts alm_start_time and alm_end_time through XsUdfs.getTimeSeconds and
 * from_unixtime into "yyyy-MM-dd HH:mm:ss" text. It adds the constant vintype and data_type
 * columns and a day column, then serializes each row with toJSON.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.conf.KafkaConfiguration
import com.brimetix.hmdl.core.EnCustomThreeLevel
import com.brimetix.hmdl.model.EnCustomEventData
import com.brimetix.hmdl.util.XsUdfs
import org.apache.spark.sql.{Dataset, SparkSession}
import org.apache.spark.sql.functions.{date_format, from_unixtime, lit, to_timestamp}

/**
 * The day column comes only from alm_start_time, through to_timestamp and date_format, so an alarm
 * that crosses midnight is filed under its start date. All time text follows the Spark session
 * time zone.
 */
object EnCustomThreeLevelImpl extends EnCustomThreeLevel {
  /**
   * 自定义三级报警数据提取，el化
   */
  override def extract(spark:SparkSession,ds:Dataset[EnCustomEventData]): Dataset[String] = {
    import spark.implicits._
    val conf = new KafkaConfiguration()
    // alm_name feeds event_name and alm_code event_code. vintype and data_type are fixed constants.
    // Each row becomes one JSON string.
    ds.select(
      $"vin",
      $"alm_name".as("event_name"),
      $"alm_code".as("event_code"),
      $"alm_level".as("event_level"),
      from_unixtime(XsUdfs.getTimeSeconds($"alm_start_time"), "yyyy-MM-dd HH:mm:ss").as("start_time"),
      $"alm_status".as("event_status"),
      $"start_mileage".as("start_mileage"),
      $"start_soc".as("start_soc"),
      $"start_veh_st".as("start_st"),
      $"start_veh_chargest".as("start_charge_st"),
      $"start_lon".as("start_lon"),
      $"start_lat".as("start_lat"),
      $"start_province".as("start_province"),
      $"start_city".as("start_city"),
      $"start_district".as("start_district"),
      from_unixtime(XsUdfs.getTimeSeconds($"alm_end_time"), "yyyy-MM-dd HH:mm:ss").as("end_time"),
      $"duration".as("duration"),
      lit("A51").as("vintype"),
      lit("1").as("data_type"),
      $"part".as("event_part"),
      date_format(to_timestamp(XsUdfs.getTimeSeconds($"alm_start_time")), "yyyy-MM-dd").as("day")
    ).toJSON
  }

}
