/*
 * Appends a DataFrame to a database table over JDBC, copying every option into the connection
 * properties, and returns sqlResult.
 */
package com.brimetix.hmdl.normalization.flow.outputs

import java.util.Properties

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import org.apache.spark.sql.DataFrame

class JDBCMySQL(options: Map[String, String] = Map.empty) extends Output {
  override def output(dataFrame: DataFrame, tenant_id: Int): String = {
    val properties = new Properties()
    import scala.collection.JavaConversions._
    options.foreach { case (k, v) => properties.setProperty(k, v) }
    // The URL option must be present or the lookup throws; without a table option, the key name
    // itself becomes the table name.
    dataFrame.write.mode("append").jdbc(options(SourceOutputOption.jdbc_url), options.getOrElse(SourceOutputOption.table, SourceOutputOption.table), properties)
    sqlResult
  }
}
