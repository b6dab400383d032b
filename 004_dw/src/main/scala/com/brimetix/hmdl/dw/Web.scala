/*
 * Declares a singleton object that has no fields, methods or initialization code.
 */
package com.brimetix.hmdl.dw

object Web {
}
