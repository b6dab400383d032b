/*
 * Checks a Spark DataFrame against signal metadata from CanSignal. validateGBFields returns the
 * frame unchanged only when every signal flagged is_qb is a column, and otherwise throws.
 * invalidProcessing rebuilds every column: those with an entry in value_ranges go through a UDF
 * that keeps in-range doubles and treats others per the Validate mode, while the rest are selected
 * as they are.
 */
package com.brimetix.hmdl.normalization.chain

import com.brimetix.hmdl.normalization.model.CanSignal.numberMetas
import com.brimetix.hmdl.normalization.model.{CanSignal, Validate}
import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.functions.{col, udf}
import org.apache.spark.sql.{Column, DataFrame, SQLContext}

object Validation {
  val context:SQLContext=Spark.sqlContext
  def validateGBFields(dataFrame:DataFrame):DataFrame={
    val gbFields = CanSignal.name_signal.filter(_._2.is_qb).keySet
    val dfFields = dataFrame.schema.fieldNames.toSet
    val intersect = dfFields.intersect(gbFields)
    // Extra frame columns are allowed. For example, is_qb names {a,b} against columns {a,c} give
    // missed = {b}, which is thrown in sorted order.
    if(intersect==gbFields){
      dataFrame
    }else{
      val missed = gbFields.diff(dfFields)
      throw new Exception(s"缺少国标字段:${missed.toSeq.sorted.mkString(",")}")
    }

  }

  def invalidProcessing(dataFrame: DataFrame,validate: Validate): DataFrame ={
    // Sorting the names makes the output column order alphabetical rather than the input order.
    val columns: Array[Column] = dataFrame.schema.fieldNames.sorted.map(name => {
      if (value_ranges.contains(name)) {
        val meta = value_ranges(name)
        val min = meta.min
        val max = meta.max
        if (meta.isArr) {
          // A null array stays null.
          val newUDF = udf((vs: Seq[Double]) => if (vs == null) null else {
           validate match {
              case Validate.SetNull=>
                // The array length is kept. With min 0 and max 10, [5, 12] becomes [5, null].
                vs map (v => if (v >= min && v <= max) Some(v) else None)
              case Validate.SetMinValue=>
                // Out-of-range values become the range's min.
                vs map (v => if (v >= min && v <= max) Some(v) else Option(min))
              case Validate.Throw=>
                vs map (v => if (v >= min && v <= max) Some(v) else throw new Exception(s"validate failed: $name=>$v"))
           }
          })
          newUDF(col(name)).as(name)
        } else {
          // With a primitive Double parameter, Spark returns null for a null input without running
          // this function.
          val newUDF = udf((v: Double) => {
           validate match {
              case Validate.SetNull=>
                if (v >= min && v <= max) Some(v) else None
              case Validate.SetMinValue=>
                if (v >= min && v <= max) Some(v) else Option(min)
              case Validate.Throw=>
                // The throw happens only when Spark evaluates the row, so a bad value fails the
                // job at an action.
                if (v >= min && v <= max) Some(v) else throw new Exception(s"validate failed: $name=>$v")
            }
          })
          newUDF(col(name)).as(name)
        }
      } else {
        col(name).as(name)
      }
    })
    dataFrame.select(columns: _*)
  }
  /**
   * This map is keyed by column name.
   */
  def value_ranges: Map[String, NumberMeta] = numberMetas
}
