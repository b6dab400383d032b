/*
 * Defines the names of the supported data categories and, for each category, the set of Spark
 * type-name strings it accepts.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import org.apache.spark.sql.types.{BooleanType, DoubleType, FloatType, IntegerType, LongType, StringType}

/**
	* 统一支持的数据类型如下：
	* <p>
	* 数值型，整型，长整型，单精度，双精度   number                   数据类型（integer/long/float/double）   对应的spark 类型
	* 枚举型，可取的枚举值（字符串）		    enumeration               数据类型（String）
	* Vin码	                            vin
	* 日期型，毫秒值                         date_long               数据类型（Long）
	* 布尔型                                boolean                  数据类型（Boolean）

	*/
object BRIMETIXDataType {
	/**
	 * These names are the keys of validTypes; vin and enumeration both accept only string columns.
	 */
	val number = "number"
	val number_array = "number_array"
	val enumeration = "enumeration"
	val date_long = "date_long"
	val boolean_ = "boolean"
	val vin = "vin"
	val range_separator = "_"

	/**
	 * Values are Spark typeName strings (IntegerType gives "integer"), so number accepts integer,
	 * long, float or double, while number_array matches only the literal "array".
	 */
	val validTypes = Map(number -> Set(IntegerType.typeName, LongType.typeName,
		FloatType.typeName, DoubleType.typeName),
		number_array -> Set("array"),
		enumeration -> Set(StringType.typeName),
		vin -> Set(StringType.typeName),
		date_long -> Set(LongType.typeName),
		boolean_ -> Set(BooleanType.typeName))
}
