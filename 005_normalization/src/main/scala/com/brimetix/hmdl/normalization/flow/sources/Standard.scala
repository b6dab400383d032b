/*
 * Loads a reference table over JDBC into a Spark DataFrame and keeps six signal-description
 * columns. Connection settings come from the options map, keyed by SourceOutputOption constants.
 * main builds that map from each configured option's default and shows 20 rows untruncated.
 */
package com.brimetix.hmdl.normalization.flow.sources

import java.util.Properties

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import com.brimetix.hmdl.normalization.research.Spark

class Standard(options: Map[String, String] = Map.empty) extends Source {
  /**
    * Builds the JDBC connection properties from the options.
    *
    * @return the JDBC properties
    */
  def toProperties = {
    val properties = new Properties()
    // Each options lookup throws NoSuchElementException when its key is absent, so url, user,
    // password, driver and table must all be supplied.
    properties.setProperty("url", options(SourceOutputOption.jdbc_url))
    properties.setProperty("user", options(SourceOutputOption.user))
    properties.setProperty("password", options(SourceOutputOption.password))
    properties.setProperty("driver", options(SourceOutputOption.driver))
    properties.setProperty("table",options(SourceOutputOption.standard_table))
    properties
  }

  //todo 封装默认值
  override def toParquet(limitRecords:Long = 100) = {
    implicit val context = Spark.sqlContext
    context.read.jdbc(
      options(SourceOutputOption.jdbc_url),
      options(SourceOutputOption.standard_table),
      toProperties)
    .select("signal_english","signal_chinese","category","sub_type","valid_value_range","data_type")

  }

}

object Standard {
  def main(args: Array[String]): Unit = {
    new Standard(Config.configs("Standard").options.map(o => (o.name, o.default.get)).toMap).
      toParquet().
      show(20, false)
  }
}
