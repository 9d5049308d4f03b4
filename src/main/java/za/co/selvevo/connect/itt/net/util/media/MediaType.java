/*
 * Sorts a content description into one of six integer media types by substring checks, and exposes
 * the full list of types.
 */
package za.co.selvevo.connect.itt.net.util.media;

import za.co.selvevo.connect.itt.util.ViewUtils;

public final class MediaType {

    public static final int TYPE_IMAGE 				= 1,
							TYPE_VIDEO 				= 2,
							TYPE_IMAGE_AND_VIDEO 	= 3,
							TYPE_PDF      			= 4,
							TYPE_FILE     			= 5,
							TYPE_OTHER 				= 6;
	
	private static final int[] ALL_TYPES = new int[] 
	{ 
		TYPE_IMAGE,
		TYPE_VIDEO,
		TYPE_IMAGE_AND_VIDEO,
		TYPE_PDF,
		TYPE_FILE,
		TYPE_OTHER,
	};
	
	public static int typeOf(String content) {
		String tmpContent = ViewUtils.nullToEmpty(content).trim();

		// Checks are case-sensitive and run in order: image and video first, then pdf, then file.
		// So "image/png" gives 1, "pdf file" gives 4 and "profile" gives 5.
		final boolean hasImage = tmpContent.contains("image");
		final boolean hasVideo = tmpContent.contains("video");
				
		if (hasImage && hasVideo) {
			return TYPE_IMAGE_AND_VIDEO;
		}
		
		if (hasImage && !hasVideo) {
			return TYPE_IMAGE;
		}

		if (!hasImage && hasVideo) {
			return TYPE_VIDEO;
		}
		
		if (tmpContent.contains("pdf")) {
			return TYPE_PDF;
		}

		if (tmpContent.contains("file")) {
			return TYPE_FILE;
		}
				
		return TYPE_OTHER;
	}
	
	public static int[] getAllTypes() {
		// Returns a copy so that callers cannot change the shared table.
		return ALL_TYPES.clone();
	}
	
	protected MediaType() {}
}
