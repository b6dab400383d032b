/*
 * Writes the DataFrame as Parquet into a new randPath directory, then uploads the file and cleans
 * up through Output.fileOutput.
 */
package com.brimetix.hmdl.normalization.flow.outputs

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import org.apache.spark.sql.DataFrame

class Parquet(options: Map[String, String] = Map.empty) extends Output {
	override def output(dataFrame: DataFrame, tenant_id: Int): String = {
		val file_name = options(SourceOutputOption.file_name)
		val path = randPath(file_name)
		
		// One partition yields a single part file for singleFilePath to pick.
		dataFrame.repartition(1).write.options(options).parquet(path)
		super.fileOutput(path, file_name, tenant_id)
	}
}
