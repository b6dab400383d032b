/*
 * Turns key/value rows into typed EnSourceData: a UDF reads signals, each signal in its second
 * tuple element becomes a row, and only vintype A75 rows with odometer above 60 remain.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.core.EnAdapter
import com.brimetix.hmdl.model.EnSourceData
import com.brimetix.hmdl.util.XsUdfs
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}
import org.apache.spark.sql.functions.explode

object EnAdapterImpl extends EnAdapter {
  override def extract(spark: SparkSession, df: DataFrame): Dataset[EnSourceData] = {
    import spark.implicits._
    // Rows where the UDF returns null are dropped, and explode also drops empty arrays, so those
    // inputs yield no rows.
    df.select(XsUdfs.getEnSignals($"key", $"value") as "signals")
      .filter($"signals".isNotNull)
      .select(explode($"signals" getItem "_2") as "signals")
      .select($"signals.*")
      .as[EnSourceData]
      .filter($"vintype" === "A75" && $"ICM_TotalOdometer" > 60)
  }
}
