/*
 * Converts the DataFrame to a JSON object under the Source.DATA_RECORDS key and returns it as a
 * string without writing any file, rendered compact or indented.
 */
package com.brimetix.hmdl.normalization.flow.outputs

import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline
import com.brimetix.hmdl.normalization.flow.sources.Source
import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import org.apache.spark.sql.DataFrame
import net.liftweb.json.JsonAST.JObject
import net.liftweb.json.{compactRender, prettyRender}

class JsonDetail(options: Map[String, String] = Map.empty) extends Output {
	override def output(dataFrame: DataFrame, tenant_id: Int): String = {
		// A missing option means compact; any value other than a case-insensitive "true" gives
		// pretty output.
		val compat_render = java.lang.Boolean.parseBoolean(options.getOrElse(SourceOutputOption.compat_render, "true"))
		val json: JObject = Pipeline.dfUtil(dataFrame).df2Json(Source.DATA_RECORDS)
		if (compat_render) compactRender(json) else prettyRender(json)
	}
}
