/*
 * Describes one named conversion function with its parameters, optional category and description,
 * and renders it as a lift-json object. The companion builds such records from a map of method
 * names to parameter lists, all under one category. Before building, it rewrites encoded operator
 * names such as "$plus" back to their symbols.
 */
package com.brimetix.hmdl.normalization.flow.model

import com.brimetix.hmdl.normalization.flow.conversion.model.Parameter
import net.liftweb.json.{JField, JNothing, JObject, JString}

case class FuncConversion(
                           name: String
                           , parameters: List[Parameter]
                           , category: Option[String] = Option.empty
                           , description: Option[String] = Option.empty
                         ) {
  def toJson = {
    // An empty category or description becomes JNothing, which lift-json leaves out when
    // rendering.
    JObject(List(
      JField("category", category.map(JString).getOrElse(JNothing)),
      JField("description", description.map(JString).getOrElse(JNothing)),
      JField("conversion",
        JObject(List(JField("name", JString(this.name))
          , JField("parameters", parameter2Json(parameters))))
      )
    )
    )
  }

  /** 将数组参数转换为json
    * @param array
    *   List[Parameter]
    * @return
    *   JArray
    */
  def parameter2Json(array: List[Parameter]) = {
    net.liftweb.json.JArray(array.map(_.toJson).toList)
  }
}

object FuncConversion {

  val escapes = Map(
    "$bang" -> "!"
    , "$eq" -> "="
    , "unary_$minus" -> "-"
    , "$greater" -> ">"
    , "$times" -> "*"
    , "$amp" -> "&"
    , "$less" -> "<"
    , "$div" -> "/"
    , "$plus" -> "+"
    , "$minus" -> "-"
    , "$bar" -> "|"
    , "$percent" -> "%"
  )

  /** 方法名称处理,将特殊字符转换为可读形式
    *
    * @param name
    *   方法名
    * @return
    *   处理后的方法名
    */
  def nameProcess(name: String): String = {
    // Each pair replaces every occurrence in the name so far, so "$plus$eq" becomes "+=".
    escapes.foldLeft(name) {
      case (name, (origin, to)) => {
        name.replace(origin, to)
      }
    }

  }

  /** 将方法及其参数转换为指定分类的FuncConversion列表
    *
    * @param methods
    * @return
    */
  def toList(methods: Map[String,List[Parameter]], category: String) = {
    // Each map entry yields one record, and the description is left empty.
    methods.map {
      case (name, array) => {
        FuncConversion(nameProcess(name), array, Option(category))
      }
    }.toList
  }

}
