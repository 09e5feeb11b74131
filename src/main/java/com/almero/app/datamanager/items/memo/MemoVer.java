/*
 * Memo format versions used to pick the plain or EF45 implementations.
 */
package com.almero.app.datamanager.items.memo;

enum MemoVer {
	START_VER,
	EF45
}
