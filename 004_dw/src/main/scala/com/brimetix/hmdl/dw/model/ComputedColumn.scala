package com.brimetix.hmdl.dw.model

import com.brimetix.hmdl.dw.model

// 导出列有两种，一种是直接导出 如 year , 另外一种是 计算导出 如 year+1 as nextYear, 这个是需要特殊处理的
case class ComputedColumn(
                           name :String, //导出后名称
                           expression:String //表达式
                         ) {
  /**
   * Drops every square bracket, so "[year]+1" becomes "year+1".
   */
  val expr: String = expression.replaceAll("""\[|\]""","")
}
object ComputedColumn{
  /**
   * Plain export: the expression is just the column name.
   */
  def apply(name: String): model.ComputedColumn =  model.ComputedColumn(name,name)
}
