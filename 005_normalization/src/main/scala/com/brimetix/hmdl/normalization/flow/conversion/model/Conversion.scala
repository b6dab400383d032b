/*
 * Lists built-in conversion functions as FuncConversion metadata and offers a main that inspects
 * Spark's Column by reflection to print candidate functions. brimetixFuncs builds a fixed
 * catalogue of names, parameter descriptions and types under the brimetix category. main does not
 * use that catalogue and only prints what it finds.
 */
package com.brimetix.hmdl.normalization.flow.conversion.model

import java.lang.reflect.Modifier

import com.brimetix.hmdl.normalization.flow.model.FuncConversion
import org.apache.spark.sql.Column

//todo 生成所有Column支持的函数
object Conversion {

  /**
   * A def, so a new list is built on every call. Parameter takes a name, an optional description,
   * then an optional type, which is why `type` is passed by name when the description is skipped.
   */
  def brimetixFuncs: List[FuncConversion] = {
    List(
      FuncConversion(
        "string2DoubleArray", List(Parameter("value", Option("字段名,其含有字符串形式的数值数组,形如'[1,2,3]'"), Option("string"))), Option("brimetix"), Option("用于把字符串形式的数值数组转为数值数组")
      ),
      FuncConversion(
        "value2SysGeneralAlarmSign", List(Parameter("通用报警标识,包含多个通用报警标志位", `type` = Option("int"))), Option("brimetix")
      ),
      FuncConversion(
        "value2SysGeneralAlarmSign", List(Parameter("通用报警标识,包含多个通用报警标志位", `type` = Option("int"))), Option("brimetix")
      ),
      FuncConversion(
        "rangeTransform", List(
          Parameter("from_min:原值最小有效值", `type` = Option("int")),
          Parameter("from_max:原值最大有效值", `type` = Option("int")),
          Parameter("to_min:目标值最小有效值", `type` = Option("int")),
          Parameter("to_max:目标值最大有效值", `type` = Option("int")),
          Parameter("precision:保留小数位数", `type` = Option("int"))
        ),
        Option("brimetix"), Option("用于把某个值域内的数值变换到另外一个值域,用于单值,若为数组请使用rangeTransformArray")
      ),
      FuncConversion(
        "rangeTransformArray", List(
          Parameter("from_min:原值最小有效值", `type` = Option("int")),
          Parameter("from_max:原值最大有效值", `type` = Option("int")),
          Parameter("to_min:目标值最小有效值", `type` = Option("int")),
          Parameter("to_max:目标值最大有效值", `type` = Option("int")),
          Parameter("precision:保留小数位数", `type` = Option("int"))
        ),
        Option("brimetix"), Option("用于把某个值域内的数值变换到另外一个值域,用于数组,若为单值请使用rangeTransform")
      )
    )
  }

  /**
   * Groups the overloads by their JVM method name, so symbolic methods appear encoded, for example
   * === as $eq$eq$eq. Each name maps to one Parameter array per overload, and the parameter names
   * read by reflection are arg0, arg1 and so on unless the class was compiled with parameter names
   * kept.
   */
  def main(args: Array[String]): Unit = {
    //获取Column所有公开的、返回Column的方法及其参数
    //todo 拿到的函数参数描述没有设置,这个需要根据先验知识确定
    val value = classOf[Column].getDeclaredMethods
      .filter(m => Modifier.isPublic(m.getModifiers))
      .filter(_.getReturnType == classOf[Column])
      .groupBy(_.getName)
      .mapValues(_.map(
        m => m.getParameters.map(p => Parameter(p.getName, `type` = Option(p.getType.getSimpleName)))
      ))
    println(value)
  }
}
