/*
 * Declares an empty GB object with no members in this package.
 */
package com.brimetix.hmdl.normalization.research

object GB {

}
