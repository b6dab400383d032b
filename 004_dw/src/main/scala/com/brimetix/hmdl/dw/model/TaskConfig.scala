/*
 * Describes one task by id, with an optional sink and dependency ids.
 */
package com.brimetix.hmdl.dw.model

case class TaskConfig(id:String , sink:Option[String]=Option.empty , dependencies:Seq[String]=Seq.empty)
