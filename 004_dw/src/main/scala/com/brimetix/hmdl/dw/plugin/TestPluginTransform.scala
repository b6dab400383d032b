/*
 * Sample transform that prints its parameters, then adds a constant string column test22,
 * replacing any existing column of that name.
 */
package com.brimetix.hmdl.dw.plugin

import org.apache.spark.sql.functions.lit
import org.apache.spark.sql.DataFrame

class TestPluginTransform extends TPluginTransform{
  override def transform(dataFrame: DataFrame,parameters:Map[String,String] ): DataFrame = {
    println("TestPluginTransform")
     parameters.foreach(println(_))
    dataFrame.withColumn("test22",lit("TestPluginTransform"))
  }
}
