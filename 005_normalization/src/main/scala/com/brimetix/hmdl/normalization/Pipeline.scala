/*
 * Declares types for a Spark pipeline whose ordered stages each combine named DataFrames into one.
 */
package com.brimetix.hmdl.normalization

import org.apache.spark.sql.DataFrame

case class Pipeline(stages: Seq[TransformStage])
case class ColumnMapping(from: Seq[String], to: Seq[String])
case class DF(dataFrame: DataFrame, name: String)
trait TransformStage{
  def transform(dataFrames: Seq[DF]):DF
  /**
   * Each stage also reports its column mappings, as source and target name lists.
   */
  def mapping():Seq[ColumnMapping]
}
