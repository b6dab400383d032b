/*
 * Loads a pipeline definition from a JSON file, parses it through Canvas and applies its fields to
 * the given DataFrame.
 */
package com.brimetix.hmdl.normalization.flow.pipeline

import com.brimetix.hmdl.normalization.flow.model.PipeLine
import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Canvas
import org.apache.spark.sql.DataFrame

import scala.io.Source
//todo Spark 计算管道的SDK
object SDK {

  def execute(pipeLineJsonFilePath: String, dataFrame: DataFrame): DataFrame = {
    val source = Source.fromFile(pipeLineJsonFilePath)
    // Joining with no separator drops every line break, including any inside JSON string values.
    val pipeLineJson = source.getLines.mkString("")
    source.close()

    val pipeLine: PipeLine = Canvas.json2Pipeline(pipeLineJson)


    Canvas.convertFields(pipeLine.fields,dataFrame)

  }

}
