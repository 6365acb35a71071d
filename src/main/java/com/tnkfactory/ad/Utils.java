package com.tnkfactory.ad;

/**
 * The app's name, then its description when it has one.
 */
class Utils {

	/**
	 * Name and description on two lines when both are set. With only one, that one. With neither,
	 * null.
	 */
	static String getFeaturedDescriptionText(AppDTO appDTO) {
		String name = appDTO.getString(Constants.Columns.APP_NAME);
		String description = appDTO.getString(Constants.Columns.APP_DESC);
		if (description == null) {
			return name;
		}
		return name == null ? description : name + "\n" + description;
	}
}
