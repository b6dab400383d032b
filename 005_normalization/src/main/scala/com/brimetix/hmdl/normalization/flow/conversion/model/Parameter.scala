/*
 * Holds an operator parameter's name, with optional description and type, and turns it into a Lift
 * JSON object.
 */
package com.brimetix.hmdl.normalization.flow.conversion.model

import net.liftweb.json.JsonAST.{JField, JNothing, JObject, JString, JValue}

/**
 * 算子参数
 */
case class Parameter
(
  name: String, // 参数英文名
  description: Option[String] = None, // 参数中文名
  `type`: Option[String] = None // 参数类型
) {

  /**
   * An absent description or type becomes JNothing, which Lift leaves out when it renders the
   * JSON.
   */
  def toJson: JObject = JObject(List(JField("name", JString(name)), JField("description", description.map(JString).getOrElse(JNothing)), JField("type", `type`.map(JString).getOrElse(JNothing: JValue))))

}
