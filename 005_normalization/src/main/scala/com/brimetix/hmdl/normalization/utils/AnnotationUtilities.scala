/*
 * Finds an annotation of type U by Scala runtime reflection on class T, on a member's underlying
 * field, or on a named method argument. Each lookup returns the first annotation whose type is
 * exactly U, or None.
 */
package com.brimetix.hmdl.normalization.utils

import scala.reflect.runtime.universe._

object AnnotationUtilities {

    def getClassAnnotation[T: TypeTag, U: TypeTag] = { symbolOf[T].annotations.find(_.tree.tpe =:= typeOf[U]  ) }

    // the underlying field of a member is named with a trailing space
    def getMemberAnnotation[T: TypeTag, U: TypeTag](memberName: String) = { typeOf[T].decl( TermName( s"$memberName " ) ).annotations.find( _.tree.tpe =:= typeOf[U] ) }

    def getArgAnnotation[T: TypeTag, U: TypeTag](methodName: String, argName: String) = {

        // Only the first parameter list is searched, and a method with no lists gives None. If
        // argName is missing from the first list, param.get throws.
        typeOf[T].decl(TermName(methodName)).asMethod.paramLists.collect {
            case params => params.find(_.name == TermName(argName))
        }.headOption.fold( Option[Annotation](null) )( param => param.get.annotations.find( _.tree.tpe =:= typeOf[U] ) )

    }

    def main( args:Array[String] ) = {

    }
}
