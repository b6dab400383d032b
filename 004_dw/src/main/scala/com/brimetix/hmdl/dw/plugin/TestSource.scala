/*
 * Sample source that prints its parameters and returns a single-row DataFrame with one integer
 * column, test.
 */
package com.brimetix.hmdl.dw.plugin

import org.apache.spark.sql.DataFrame
import com.brimetix.hmdl.common.Spark
class TestSource extends TSource{
  override def read(parameters:Map[String,String]): DataFrame = {
    println("TestSources")
    parameters.foreach(println(_))
    val spark=Spark.session
    import spark.implicits._
    Seq(Tuple1(1)).toDF("test")
  }
}
