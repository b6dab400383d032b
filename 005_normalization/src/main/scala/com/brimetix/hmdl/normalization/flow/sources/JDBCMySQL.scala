/*
 * Registers each table in the comma-separated tables option as a temp view named after it, read
 * over JDBC with the MySQL driver, then returns the result of running the sql option over those
 * views.
 */
package com.brimetix.hmdl.normalization.flow.sources

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql
import sql._

class JDBCMySQL(options: Map[String, String] = Map.empty) extends Source {
  override def toParquet(limitRecords: Long): DataFrame = {
    val sqlContext = Spark.sqlContext
    val reader = sqlContext.read.format("jdbc")

    // each listed table is registered as a temp view so the sql option can query it
    options(SourceOutputOption.tables).split(",").foreach(
      table ⇒{
        val _options = options.filterNot(_._1 == SourceOutputOption.tables) ++ Map(
          "dbtable" → table,
          "driver" → "com.mysql.jdbc.Driver"
        )
        reader.options(_options).load().createOrReplaceTempView(table)
      }
    )
    // This query must run after the loop, because it can only see views that are already
    // registered.
    sqlContext.sql(options(SourceOutputOption.sql))
  }
}
