// Stands in for the GalleryFinal library's per-pick settings.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {
	final int maxSize;
	final List<String> selected;

	private FunctionConfig(Builder builder) {
		maxSize = builder.maxSize;
		selected = new ArrayList<String>();
		if (builder.selected != null) {
			for (PhotoInfo info : builder.selected) {
				selected.add(info.getPhotoPath());
			}
		}
	}

	/**
	 * The plain picker has no camera, editor, crop, rotation or preview: those switches are
	 * accepted and change nothing.
	 */
	public static class Builder {
		private int maxSize = Integer.MAX_VALUE;
		private List<PhotoInfo> selected;

		/** At most this many photos can be checked. */
		public Builder setMutiSelectMaxSize(int maxSize) {
			this.maxSize = maxSize;
			return this;
		}

		/** Photos shown checked when the picker opens (those that are among the device's images). */
		public Builder setSelected(List<PhotoInfo> selected) {
			this.selected = selected;
			return this;
		}

		public Builder setEnableCamera(boolean enable) {
			return this;
		}

		public Builder setEnableEdit(boolean enable) {
			return this;
		}

		public Builder setEnableCrop(boolean enable) {
			return this;
		}

		public Builder setEnableRotate(boolean enable) {
			return this;
		}

		public Builder setCropSquare(boolean square) {
			return this;
		}

		public Builder setEnablePreview(boolean enable) {
			return this;
		}

		public FunctionConfig build() {
			return new FunctionConfig(this);
		}
	}
}
