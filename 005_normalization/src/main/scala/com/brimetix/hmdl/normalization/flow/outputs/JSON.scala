/*
 * Writes a DataFrame as JSON under a random path built from the file name, then returns
 * fileOutput's result for that path.
 */
package com.brimetix.hmdl.normalization.flow.outputs

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import org.apache.spark.sql.DataFrame

class JSON(options: Map[String, String] = Map.empty) extends Output {
  override def output(dataFrame: DataFrame, tenant_id: Int): String = {
    val file_name = options(SourceOutputOption.file_name)
    val path = randPath(file_name)
    // One partition gives a single part file; every option, the file name included, goes to the
    // writer.
    dataFrame.repartition(1).write.options(options).json(path)
    super.fileOutput(filePath = path, fileName = file_name, tenant_id = tenant_id)
  }
}
