// Stands in for the GalleryFinal library's theme settings; the plain picker has the app's own look, so there is nothing to set.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
	public static class Builder {
		public ThemeConfig build() {
			return new ThemeConfig();
		}
	}
}
