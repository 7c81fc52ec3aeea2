/*
 * Groups up to five Image variants of one picture, keyed by size name. Each variant is set on its
 * own and stays null until then.
 */
package com.eltarix.pudding.data;

public class Images extends BaseObject {
	private Image original;
	private Image medium;
	private Image low;
	private Image standard;
	private Image thumbnail;

	/**
	 * Java serialization matches stored and loaded forms of the class against this constant.
	 */
	private static final long serialVersionUID = -1086395622357087481L;
	public Image getOriginal() {
		return original;
	}
	public void setOriginal(Image original) {
		this.original = original;
	}
	public Image getMedium() {
		return medium;
	}
	public void setMedium(Image medium) {
		this.medium = medium;
	}
	public Image getLow() {
		return low;
	}
	public void setLow(Image low) {
		this.low = low;
	}
	public Image getStandard() {
		return standard;
	}
	public void setStandard(Image standard) {
		this.standard = standard;
	}
	public Image getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(Image thumbnail) {
		this.thumbnail = thumbnail;
	}

}
