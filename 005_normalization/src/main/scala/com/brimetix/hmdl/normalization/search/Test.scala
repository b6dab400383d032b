/*
 * Case object with a main entry point that does no work.
 */
package com.brimetix.hmdl.normalization.search

case object Test {

  /**
   * Ignores args and returns at once, producing no output.
   */
  def main(args:Array[String]):Unit = {

  }
}
