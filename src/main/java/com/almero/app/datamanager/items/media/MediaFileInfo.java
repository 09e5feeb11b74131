/*
 * Empty package-private abstract base over Item that adds no members.
 */
package com.almero.app.datamanager.items.media;

import com.almero.app.datamanager.items.Item;

abstract class MediaFileInfo extends Item {
}
