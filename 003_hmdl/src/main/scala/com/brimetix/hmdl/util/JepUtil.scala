package com.brimetix.hmdl.util

import org.nfunk.jep.JEP

/**
  * @Title: JepUtil
  * @Package com.brimetix.hmdl.util
  */
class JepUtil extends Serializable {
  val jep : JEP  = new JEP()

  /**
   * Every value must parse as a double; variables stay set on the shared parser across calls, and
   * any result above zero counts as true.
   */
  def parse(expression : String, kvs:Map[String,String]): Boolean ={
      kvs.foreach((kv: (String, String)) => {
        jep.addVariable(kv._1, kv._2.toDouble)
      })
      jep.parseExpression(expression)
      jep.getValue > 0
  }
}
