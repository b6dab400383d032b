/*
 * Holds the research jobs' shared constants: input and output paths, which switch to local Windows
 * folders when Spark.debug is set, plus a day length and a support threshold.
 */
package com.brimetix.hmdl.normalization.research

object Constants {

  object Path {
    val file_path_jl_research: String = if(Spark.debug) "d:\\research_result3" else "/brimetix_warehouse/dw_v2/research4"
    val file_path_jl = if(Spark.debug) "D:\\test\\stat2" else "/brimetix_warehouse/dw_v2/jl_parquet"

    val file_path_result_category = s"${file_path_jl_research}/category"
    val file_path_result_number = s"${file_path_jl_research}/number"
    val file_path_result_dianji = s"${file_path_jl_research}/dianji"
    val file_path_result_dianchi = s"${file_path_jl_research}/dianchi"

    val file_path_result_date = s"${file_path_jl_research}/date"
  }

  /**
   * This is 86,400,000 ms, computed in Int and then widened; it fits within Int range.
   */
  val day_milli: Long = 24 * 60 * 60 * 1000

  val support = 0.00001
}
