package com.brimetix.hmdl.util

import org.nfunk.jep.JEP

/**
  * @Title: JepUtil
  * @Package com.brimetix.hmdl.util
  */
class JepUtil extends Serializable {
  val jep : JEP  = new JEP()

  /**
   * Every value must parse as a double; only the variables of kvs are set, and any result above
   * zero counts as true. A syntax error or a variable missing from kvs throws
   * IllegalArgumentException. Calls on one instance run one at a time, as callers share it
   * between tasks.
   */
  def parse(expression : String, kvs:Map[String,String]): Boolean = synchronized {
      jep.initSymTab()
      kvs.foreach((kv: (String, String)) => {
        jep.addVariable(kv._1, kv._2.toDouble)
      })
      jep.parseExpression(expression)
      if (jep.hasError) throw new IllegalArgumentException(jep.getErrorInfo)
      jep.getValue > 0
  }
}
