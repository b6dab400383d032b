/*
 * Turns each JSON record in the value column into an EnCarOverviewData row holding vin, formatted
 * time, position, mileage and soc. It then replaces the raw coordinates with adjusted ones and
 * fills province, city and county from the broadcast geo data, all in one map step after the
 * select.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.core.EnCarOverview
import com.brimetix.hmdl.model.{EnCarOverviewData}
import com.brimetix.hmdl.normalization.utils.GPSUtil
import com.brimetix.hmdl.util.{BroadcastWrapper, XsUdfs}
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}
import org.apache.spark.sql.functions.{from_unixtime, get_json_object, lit}

object EnCarOverviewImpl extends  EnCarOverview {
  /**
   * 车况概要数据提取
   */
  override def extract(spark: SparkSession, df: DataFrame,broadcast: BroadcastWrapper): Dataset[EnCarOverviewData] = {
    import spark.implicits._
    // Province, city and county start as empty strings so the select matches the EnCarOverviewData
    // shape before the map fills them in.
    val carOverviewDS: Dataset[EnCarOverviewData] = df.select(
      get_json_object($"value", "$.vin").cast("string").as("vin"),
      from_unixtime(XsUdfs.getTimeSeconds(get_json_object($"value", "$.ts").cast("string")),
        "yyyy-MM-dd HH:mm:ss"
      ).as("time"),
      get_json_object($"value", "$.latitude").cast("double").as("lat"),
      get_json_object($"value", "$.longitude").cast("double").as("lon"),
      get_json_object($"value", "$.mileage").cast("double").as("mileage"),
      get_json_object($"value", "$.soc").cast("int").as("soc"),
      lit("").cast("string").as("province"),
      lit("").cast("string").as("city"),
      lit("").cast("string").as("county")
    ).as[EnCarOverviewData]
    carOverviewDS
      .map(data => {
        // The first element of the adjusted pair is later stored as lon and the second as lat, so
        // the address lookup below gets them in that order.
        val location: (Double, Double) = GPSUtil.getAdjustedLocation(data.lon, data.lat)
        // 行政区域获取
        val addr: (String, String, String) = GPSUtil.getAddress(location._2, location._1, broadcast.geoBroadcast.value)
        data.province = addr._1
        data.city = addr._2
        data.county = addr._3
        // The coordinates are overwritten only after getAddress has run, and the same record
        // object is mutated and returned.
        data.lon = location._1
        data.lat = location._2
        data
      })
  }
}
