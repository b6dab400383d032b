/*
 * Defines an object with a main entry point whose body is empty.
 */
package com.brimetix.hmdl.quality

object QualityFileSchema {
  def main(args: Array[String]): Unit ={

  }

}
