/*
 * Builds a one-row DataFrame holding a vin and a voltage kept as the string "3.5", then runs it
 * through SDK.execute under the name example.json.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.samples

import com.brimetix.hmdl.normalization.flow.pipeline.sdk.SDK
import com.brimetix.hmdl.normalization.research.Spark

object Example {
  def main(args: Array[String]): Unit = {

    val context = Spark.sqlContext

    import context.implicits._

    val seq = Seq(
      Tuple2("vin1", "3.5")
    )

    val raw = seq.toDF("vin", "voltage")

    SDK.execute("example.json", raw)

  }
}
