/*
 * Caches images by name in a Vector of ImageEntry records found by linear scan. getImage loads
 * through GameEngine on a miss, and replaceImage swaps an entry in place so its index stays valid.
 * purgeUnused removes type-0 entries, which shifts the indices of later ones.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {

	Vector entries = new Vector();

	public final int indexOf(String name) {
		for(int index = 0; index < this.entries.size(); ++index) {
			if(((ImageEntry)this.entries.elementAt(index)).name.equals(name)) {
				return index;
			}
		}

		return -1;
	}

	// type 2 loads the image without caching it
	public final Image getImage(String name, int type) {
		int index;
		if((index = this.indexOf(name)) == -1) {
			Image image = GameEngine.fetchImage(name);
			if(type == 2) {
				return image;
			}

			ImageEntry entry = new ImageEntry(name, image, type);
			this.entries.addElement(entry);
			return image;
		} else {
			return ((ImageEntry)this.entries.elementAt(index)).image;
		}
	}

	public final int replaceImage(String oldName, String newName) {
		int index;
		if((index = this.indexOf(oldName)) != -1) {
			Image image = GameEngine.loadImage(newName, 2);
			// Replacements are always stored with type 1, so purgeUnused keeps them.
			ImageEntry entry = new ImageEntry(newName, image, 1);
			this.entries.setElementAt(entry, index);
			return index;
		} else {
			return -1;
		}
	}

	public final void purgeUnused() {
		for(int index = 0; index < this.entries.size(); ++index) {
			if(((ImageEntry)this.entries.elementAt(index)).type == 0) {
				// Decrementing index re-checks the element that slid into the removed slot.
				this.entries.removeElementAt(index--);
			}
		}

	}
}
