/*
 * Holds a bank's name together with its Persian name as value data.
 */
package ir.brarorel.app.data.goal

data class Bank(val name: String, val persianName: String)
