/*
 * Builds a two-row DataFrame with debug enabled, computes its normalizationScore and prints the
 * result.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.samples

import com.brimetix.hmdl.normalization.flow.pipeline.sdk.BRIMETIXDataFrame
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.model.{NormalizationResult => NR}

object Example4 {
  def main(args: Array[String]) {
    Spark.debug = true
    val context = Spark.sqlContext
    import context.implicits._
    // Row one leaves test empty and row two sets it to "t", so that column mixes a null with a
    // value, and the two lists differ only in their last element.
    val seq = Seq(
      (120, Seq(2L, 2L, 4L), Option.empty, true),
      (120, Seq(2L, 2L, 3L), Option("t"), false)
    )
    val frame = seq.toDF("veh_spd", "dbe_su_voltage_list", "test", "b")
    // The score covers the whole frame and comes back as NormalizationResult, imported under the
    // alias NR.
    val score:NR = new BRIMETIXDataFrame(frame).normalizationScore
    println(score)
  }
}
