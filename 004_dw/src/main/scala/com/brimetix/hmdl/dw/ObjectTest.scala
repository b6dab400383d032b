/*
 * Exercises Scala construction order and runtime typing: building an ObjectTest runs the abstract
 * class body, then the trait body, then its own body, each printing a marker. The case classes
 * show constructor side effects and a toString that prints instead of describing. The main method
 * maps names to Spark columns, creates an ObjectTest, touches the shared Spark session, and prints
 * runtime class names of array elements.
 */
package com.brimetix.hmdl.dw

import com.brimetix.hmdl.common.Spark
import org.apache.spark.sql.functions._

trait TraitTest {
  println("TraitTest do")
  val traitTestP:String
  def traitfuncTest ={println("functest");""}
}
abstract class AbstractTest {
  println("AbstractTest1 do")
  val abstractTest:String
  def abstractFuncTest:String = {println("AbstractTest2 do");""}
}
/**
 * Construction prints "AbstractTest1 do", then "TraitTest do", then "ObjectTest class", because
 * the superclass initialises before mixed-in traits.
 */
class ObjectTest extends AbstractTest with TraitTest {
  println("ObjectTest class")
  override val traitTestP: String = ""
  override def traitfuncTest={println("traitfunctest override");""}
  def objectSelfDef={println("objectSelfDef");""}

  override val abstractTest: String = "_"

  override def abstractFuncTest: String = ""
}
case class ObjectTest2() extends AbstractTest{
  println("ObjectTest2 do")
  println("===")

  override val abstractTest: String = ""

  override def abstractFuncTest: String = ""
}
case class ObjectTest3(str:String){
  println("ObjectTest33"+str)
  override def toString: String = {println("tostring");""}
  def ObjectTest3do = {println("ObjectTest3"+str);""}
}
object ObjectTest{
  def main(args: Array[String]): Unit = {
    val names = Seq("a","b","c")
    // `col _` eta-expands into a String to Column function, giving three Columns.
    val result = names.map(col _)

    val c = new ObjectTest

    Spark.session.sqlContext

    val arr = Array[Any](1,"2",1.2,1L)
    val arr2 = Array(1,2,3)
    // Elements stored as Any are boxed, so 1L reports java.lang.Long's simple name "Long".
    val types = arr(3).getClass().getSimpleName()
    val types2 = arr2(0).getClass().getSimpleName()
    println(types+"---" + types2)
  }
}
