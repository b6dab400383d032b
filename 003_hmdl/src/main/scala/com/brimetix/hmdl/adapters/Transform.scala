/*
 * Converts a DataFrame of raw packet bytes into one column of flattened JSON strings. Each row is
 * parsed, rows missing the result, got time, speed or remaining SOC are dropped, and survivors are
 * serialized and passed through leafJsonYundu.
 */
package com.brimetix.hmdl.adapters

import com.brimetix.hmdl.normalization.research.Utils.StringUtility
import com.brimetix.hmdl.parser.ParserA101TU.parsePacket
import com.brimetix.hmdl.parser.ParserUtils.byteUtil
import org.apache.spark.sql.functions.udf
import org.apache.spark.sql.{DataFrame, SQLContext}

object Transform {
  def main(args: Array[String]): Unit = {

  }

  /**
   * Lets any DataFrame call YunduToHMDL directly; the caller supplies the SQLContext whose
   * implicits build the columns and encoders.
   */
  implicit class dataFrame(df: DataFrame) {
    // Parses raw packet bytes, keeps records with the required fields and rewrites them as flattened JSON strings
    def YunduToHMDL(context: SQLContext) = {
      import context.implicits._

      // Only the value column is read; its bytes pass through toUnsigned before parsePacket.
      df.select(udf((values: Array[Byte]) => parsePacket(values.map(_.toUnsigned))).apply($"value").as("value"))
        .filter($"value".isNotNull)
        .filter($"value.tsp_data.tsp_got_time".isNotNull)
        .filter($"value.tsp_data.tsp_zc.veh_spd".isNotNull)
        .filter($"value.tsp_data.tsp_battery_state.battery_state_remain_soc_pcnt".isNotNull)
        .toJSON.map(_.leafJsonYundu).toDF("value")
    }
  }
}
