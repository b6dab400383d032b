package com.brimetix.hmdl.normalization.flow.model

import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.{Column, functions}
import org.apache.spark.sql.types.{DataType, DoubleType, IntegerType, LongType}

object TypeRange {
    // "from-to", each bound an optional minus sign and then no '-' or ','; anything else is a list
    val Range = "(-?[^-,]+)-(-?[^-,]+)".r
}

case class TypeRange(values: String, invalidValues: String) {

    // Each of values and invalidValues is either a "from-to" range, such as "-10-5", or a
    // comma-separated list, such as "-1,0" or "2021-01-01"; matches of invalidValues become null,
    // and anything outside values becomes null.
    def toValid(name: String, dataType: DataType): Column = {
        var column = functions.col(name)

        val isNumeric = (dataType == IntegerType || dataType == DoubleType || dataType == LongType)

        // "1-5" gives (1, 5) and "-5--1" gives (-5, -1).
        if (invalidValues.matches(TypeRange.Range.regex)) {
            val TypeRange.Range(from, to) = invalidValues
            val (lower, upper) = isNumeric match {
                // Entries are read as doubles, so "0-99.5" suits a Double column too.
                case true => (from.toDouble, to.toDouble)
                case _ => (from, to)
            }
            // between is inclusive, so with "1-5" both 1 and 5 become null.
            column = functions.when(column.between(lower, upper), functions.lit(null)).otherwise(column)
        } else if (StringUtils.isNotEmpty(invalidValues)) {
            val invalids = isNumeric match {
                case true => invalidValues.split(",").map(i => i.toDouble)
                case _ => invalidValues.split(",")
            }
            // Splitting a non-empty string yields at least one element, so reduce always has
            // input.
            column = functions.when(invalids.map(i => functions.lit(i) === column)
              .reduce((a, b) => a || b), functions.lit(null)).otherwise(column)
        }

        if (values.matches(TypeRange.Range.regex)) {
            val TypeRange.Range(from, to) = values
            val (lower, upper) = isNumeric match {
                case true => (from.toDouble, to.toDouble)
                case _ => (from, to)
            }
            column = functions.when(column.between(lower, upper), column).otherwise(functions.lit(null))
        } else if (StringUtils.isNotEmpty(values)) {
            val valids = isNumeric match {
                case true => values.split(",").map(i => i.toDouble)
                case _ => values.split(",")
            }
            column = functions.when(valids.map(i => functions.lit(i) === column)
              .reduce((a, b) => a || b), column).otherwise(functions.lit(null))
        }

        column
    }
}
