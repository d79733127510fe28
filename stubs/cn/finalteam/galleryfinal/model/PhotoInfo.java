// Stands in for the GalleryFinal library's picked-photo record.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
	private String photoPath;

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
}
