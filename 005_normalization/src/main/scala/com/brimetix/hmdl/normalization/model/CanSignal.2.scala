package com.brimetix.hmdl.normalization.model

import com.brimetix.hmdl.normalization.chain.NumberMeta

case class CanSignal(eng_name: String,
                     category1: String,
                     category2: String,
                     chinese_name: String,
                     is_qb: Boolean,
                     scaleOffset: Option[NumberMeta] = None,
                     event_code: Option[String] = None) {
  
  def get_eng_name: String = eng_name

  /**
   * Joins only the first five fields with commas; scaleOffset and event_code are left out.
   */
  override def toString: String = List(eng_name, category1, category2, chinese_name, is_qb).mkString(",")

  /**
   * Same five fields, in the same order as toString.
   */
  def values = (eng_name, category1, category2, chinese_name, is_qb)
}
