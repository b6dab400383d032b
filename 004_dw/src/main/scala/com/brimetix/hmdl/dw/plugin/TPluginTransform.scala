package com.brimetix.hmdl.dw.plugin

import org.apache.spark.sql.DataFrame

/**
 * Plugin contract that turns a DataFrame and string parameters into a result DataFrame.
 */
trait TPluginTransform {
  def transform(dataFrame: DataFrame,parameters:Map[String,String] ):DataFrame
}
