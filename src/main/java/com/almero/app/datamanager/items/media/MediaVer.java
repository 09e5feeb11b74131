/*
 * Protocol versions that the factories use to choose which concrete media handlers to create.
 */
package com.almero.app.datamanager.items.media;

enum MediaVer {START_VER, GALLERY_STYLE_VER};
