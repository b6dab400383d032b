/*
 * Defines the base operator, whose transform maps a DataFrame to a new one and by default returns
 * its input unchanged, along with display descriptions for each operator.
 */
package com.brimetix.hmdl.normalization.flow.fields

import com.brimetix.hmdl.normalization.flow.Description
import org.apache.spark.sql.DataFrame

/**
 * 算子
 */
abstract class Fields {
  /**
   * 数据转换
   */
  def transform(dataFrame: DataFrame): DataFrame = dataFrame

}

object Fields {

  /**
   * Keys are simple class names such as "Convert", so a lookup by an operator's getSimpleName
   * finds its label, summary and icon.
   */
  val descriptions = Map(
    classOf[Type].getSimpleName -> Description("类型", "查看数据类型、数值范围、空值设置", icon = "type"),
    classOf[Derive].getSimpleName -> Description("新增", "根据上游节点利用Spark函数及彩虹函数增加新字段", icon = "derive"),
    classOf[Filter].getSimpleName -> Description("字段", "用于过滤字段", icon = "filter"),
    classOf[Convert].getSimpleName -> Description("变换", "根据上游节点利用Spark函数及彩虹函数对字段做转换", icon = "convert"),
    classOf[Mapping].getSimpleName -> Description("映射", "把信号名称映射到彩虹标准化字段名称", icon = "mapping")
  )

}
