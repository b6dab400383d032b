/*
 * Describes one configurable source option and renders it as a lift-json object; the companion
 * holds the string keys for a source's options map.
 */
package com.brimetix.hmdl.normalization.flow.sources.model

import net.liftweb.json.JsonAST.{JBool, JField, JNothing, JObject, JString}

case class SourceOutputOption(name:String, description:String, default:Option[String], required:Boolean = false,is_upload:Boolean = false) {
  /**
   * An absent default becomes JNothing, so the default field is dropped from rendered JSON.
   */
  def toJObject():JObject = JObject(List(
    JField("name",JString(name)),
    JField("is_upload",JBool(is_upload)),
    JField("description",JString(description)),
    JField("default",default.map(JString(_)).getOrElse(JNothing)),
    JField("required",JBool(required))))
}

object SourceOutputOption {
  val jdbc_url = "url"
  val compat_render = "compat_render"
  val driver = "driver"
  val user =  "user"
  val password = "password"
  val sql = "SQL"
  val tables = "tables"
  /**
   * standard_table and table share the key "table".
   */
  val standard_table = "table"
  val table = "table"

  val file_id = "path"
  val file_name = "file_name"
  val parse_file_id = "parse_file"
  val field_to_parse = "field_to_parse"
  val valueClass="valueClass"
}
