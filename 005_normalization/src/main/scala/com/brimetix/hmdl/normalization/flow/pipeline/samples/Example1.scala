/*
 * Assembles a model.PipeLine with a CSV source, two field steps and a Parquet output, then hands
 * the whole pipeline to SDK.execute.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.samples

import com.brimetix.hmdl.normalization.flow.fields.{Derive, Filter}
import com.brimetix.hmdl.normalization.flow.model
import com.brimetix.hmdl.normalization.flow.outputs.Parquet
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.SDK
import com.brimetix.hmdl.normalization.flow.sources.CSV
import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption

object Example1 {
  def main(args: Array[String]): Unit = {

    // The source reads example.csv with header set to true, and the output names its result
    // converted.
    val line = model.PipeLine(new CSV(Map(SourceOutputOption.file_id -> "example.csv", "header" -> "true")),
      List(
        new Derive(Map("veh_speed" -> "abs(speed)")),
        new Filter(List("vin", "veh_speed"), List.empty)
      ),
      new Parquet(Map(SourceOutputOption.file_name -> "converted")))

    SDK.execute(line)

  }
}
