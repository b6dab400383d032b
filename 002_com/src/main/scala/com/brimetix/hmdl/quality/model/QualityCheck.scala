/*
 * Holds one quality-check record and renders it as compact JSON, formatting the creation time with
 * toYYYYMMDD and parsing the schema text into JSON.
 */
package com.brimetix.hmdl.quality.model

import com.brimetix.hmdl.normalization.utils.Transform.LongUtils
import net.liftweb
import net.liftweb.json.JsonAST.JString
import net.liftweb.json._

case class QualityCheck(file_path:String,create_time:Long,schema:Option[String],config:Configuration) {
  def toJSON:String = liftweb.json.compactRender(toJValue)
  def toJValue: JObject = {
    // A None schema becomes JNothing, so the rendered JSON leaves out the schema field.
    JObject(List(JField("file_path",JString(file_path)),
      JField("create_time",JString(create_time.toYYYYMMDD)),
      JField("schema",schema.map(parse(_)).getOrElse(JNothing)),
      JField("config",config.toJValue)
    ))
  }
}
