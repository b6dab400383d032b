/*
 * Writes filters on a four-row DataFrame in two ways: plain Spark Column expressions in symbol
 * syntax, and BRIMETIXBooleanColumn builders on test1 that become Columns and are joined with and.
 */
package com.brimetix.hmdl.normalization.flow.pipeline

import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.BRIMETIXBooleanColumn
import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.functions

object ColumnBuilderTest {
  def main(args: Array[String]): Unit = {
    val spark: SQLContext = Spark.sqlContext
    import spark.implicits._
    // Only the sometest row has non-digit text in test1, and only the last row has a test2 other
    // than test.
    val df = Seq(("1611223119221", "test"), ("1411223119111", "test"),("sometest","test"),("10","3")).toDF("test1", "test2")
    //支持原生df构造语法
    df.select('test1.substr(1,5), 'test2).where('test1.endsWith(functions.col("test2")).or('test1.endsWith("21")).or(functions.substring('test1,4,10) > 0))
    //支持类sql语法
    val column1 = new BRIMETIXBooleanColumn("test1")
      .between("2020-12-01", "2021-01-01")
      .toColumn

    // Also built on test1, so both conditions in the filter below test the same column.
    val column2 = new BRIMETIXBooleanColumn("test1").contains("test").toColumn

    // A row is kept only when both column1 and column2 hold.
    df.where(column1.and(column2))
  }
}
