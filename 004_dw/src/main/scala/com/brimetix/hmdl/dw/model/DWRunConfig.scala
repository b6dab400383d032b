/*
 * Serializable run settings for the meta_save flag and the set of sink task names.
 */
package com.brimetix.hmdl.dw.model

case class DWRunConfig(
                        meta_save:Boolean=true,
                        sink_task_names:Set[String]= Set.empty[String] // 需要保存结果表数据的任务名称
                      ) extends Serializable

object DWRunConfig {
  /**
   * Has meta_save true and an empty sink set.
   */
  val default: DWRunConfig = DWRunConfig()
}
