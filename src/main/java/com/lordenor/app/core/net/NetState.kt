/*
 * Lists the connection kinds that the network monitor can report.
 */
package com.lordenor.app.core.net

enum class NetState { WIFI, CABLE, OTHER, NONE }
