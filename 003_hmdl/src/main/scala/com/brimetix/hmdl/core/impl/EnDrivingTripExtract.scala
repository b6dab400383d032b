/*
 * Reads vin, position, mileage, soc, timestamp and speed out of the JSON value column of each row
 * and types the result as JsonSourceData; unlike the overview extractor, it does no coordinate
 * adjustment or address lookup.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.model.JsonSourceData
import com.brimetix.hmdl.util.XsUdfs
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}
import org.apache.spark.sql.functions.get_json_object

object EnDrivingTripExtract {
  def extract(spark:SparkSession,df:DataFrame):Dataset[JsonSourceData] = {
    import spark.implicits._
    // This drops only rows that are null themselves; a missing or unparsable field still gives a
    // null column after get_json_object and the cast.
    df.filter(r=>{r!=null})
      .select(
        get_json_object($"value", "$.vin").cast("string").as("vin"),
        get_json_object($"value", "$.latitude").cast("double").as("latitude"),
        get_json_object($"value", "$.longitude").cast("double").as("longitude"),
        get_json_object($"value", "$.mileage").cast("double").as("mileage"),
        get_json_object($"value", "$.soc").cast("int").as("soc"),
        XsUdfs.getTimeSecondsMilli(get_json_object($"value", "$.ts")).as("ts"),
        get_json_object($"value", "$.speed").cast("double").as("speed")
      ).as[JsonSourceData]
  }
}
