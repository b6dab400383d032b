/*
 * Flattens the nested data struct into a typed Dataset of NaSourceData by passing vin, vintype and
 * signals through getNaSignals.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.core.NaAdapter
import com.brimetix.hmdl.model.NaSourceData
import com.brimetix.hmdl.util.XsUdfs.getNaSignals
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}

object NaAdapterImpl extends NaAdapter {

  override def extract(spark: SparkSession, df: DataFrame): Dataset[NaSourceData] = {
    import spark.implicits._
    // Rows where getNaSignals returns null are dropped before the struct's fields are expanded
    // into columns.
    df.select(getNaSignals($"data.vin", $"data.vintype", $"data.signals") as "signals")
      .filter($"signals".isNotNull)
      .select($"signals.*").as[NaSourceData]
  }

}
