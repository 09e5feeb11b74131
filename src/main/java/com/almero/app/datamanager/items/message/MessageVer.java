/*
 * Versions the message factories can select; START_VER is the only one.
 */
package com.almero.app.datamanager.items.message;

enum MessageVer { 
	START_VER,
}
