package com.brimetix.hmdl.normalization.chain

import net.liftweb.json.JsonAST._

//field 原字段
//recommend 推荐字段
//levenshtein_distance 编辑距离
//lcs_distance LCS距离
//lcs_length LCS长度
//avg_distance 平均距离
case class SimilarityField(field: String, recommend: String, levenshtein_distance: Int,
                           lcs_distance: Int, lcs_length: Int, avg_distance: Double) {
  /**
   * Only field and recommend are written; the distance and length values are left out of the JSON.
   */
  def toJson: JObject = {
    JObject(
      JField("field", JString(field))
        :: JField("recommend", JString(recommend))
        :: Nil)
  }
}
