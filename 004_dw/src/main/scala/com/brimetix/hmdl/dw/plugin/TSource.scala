/*
 * Plugin contract for sources that build a DataFrame from string key/value parameters alone.
 */
package com.brimetix.hmdl.dw.plugin

import org.apache.spark.sql.DataFrame

trait TSource {
  def read(parameters:Map[String,String] ):DataFrame
}
