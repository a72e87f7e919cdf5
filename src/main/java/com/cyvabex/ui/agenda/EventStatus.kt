/*
 * Three phases an agenda event can be in: live, upcoming or finished.
 */
package com.cyvabex.ui.agenda

enum class EventStatus { LIVE, UPCOMING, FINISHED }
